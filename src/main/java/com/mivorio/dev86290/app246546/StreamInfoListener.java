package com.mivorio.dev86290.app246546;

/**
 * Receives the result of a live stream's resolve or check, on the main thread.
 */
public interface StreamInfoListener {
    /**
     * @param info the stream found, or {@link StreamInfo#none()} when it could not be read.
     */
    void onStreamResolved(StreamInfo info);
}
