package com.mivorio.dev86290.app246546;

/**
 * Receives the URLs a live stream's source resolved to, on the main thread.
 */
public interface UrlResolveListener {
    /**
     * @param streamUrl the URL that plays, or "" when none was found.
     * @param playlistUrl where the source was finally read from (after redirects), or "".
     */
    void onUrlsResolved(String streamUrl, String playlistUrl);
}
