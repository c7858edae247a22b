package com.mivorio.dev86290.app246546;

/**
 * Callback to handle the results of a retry (for errors). The first URL is used when valid;
 * otherwise the second one updates the current item and the attempt counts as failed.
 */
final class UrlRetryCallback implements UrlResolveListener {
    final AudioService service;

    UrlRetryCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onUrlsResolved(String streamUrl, String playlistUrl) {
        boolean unmetered = UrlUtils.isOnUnmeteredNetwork(service);
        long retryMs = unmetered
                ? AudioService.RESOLVE_RETRY_UNMETERED_MS : AudioService.RESOLVE_RETRY_METERED_MS;
        // The ten-second floor applies only to the success path, because the failure path below
        // replaces retryMs.
        if (retryMs < 10000L) {
            // never retry sooner than ten seconds
            retryMs = 10000L;
        }
        // "unspecified" in any letter case counts as no URL, the same as null or empty.
        if ((streamUrl == null) || "".equals(streamUrl) || "unspecified".equalsIgnoreCase(streamUrl)) {
            // no usable stream URL; fall back to the second URL if it changed
            if ((playlistUrl != null) && !"".equals(playlistUrl) && !"unspecified".equalsIgnoreCase(playlistUrl)
                    && ((service.currentItem == null) || !playlistUrl.equals(service.currentItem.getUrl()))) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = playlistUrl;
                service.currentItem = builder.build();
                service.setMetadata(service.buildMetadata());
                service.updatePlaybackState();
            }
            // Each failed attempt counts toward the retry limit. Its interval is capped at 60
            // seconds and has no floor.
            ++service.retryCount;
            retryMs = unmetered ? AudioService.FAILED_RETRY_UNMETERED_MS : AudioService.FAILED_RETRY_METERED_MS;
            if (retryMs > 60000L) {
                retryMs = 60000L;
            }
        } else {
            // found a stream URL
            if ((service.currentItem == null)
                    || (!streamUrl.equals(service.currentItem.getUrl()))) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = streamUrl;
                service.currentItem = builder.build();
                service.setMetadata(service.buildMetadata());
                service.updatePlaybackState();
            }
            service.onUrlResolved();
        }
        // The error state is cleared on both paths, before deciding whether to try again.
        service.clearErrorState();

        // the maximum number of attempts depends on the network type
        int maxRetries = unmetered ? AudioService.MAX_RETRIES_UNMETERED : AudioService.MAX_RETRIES_METERED;

        // Once retryCount reaches the limit for the current network type, or no item is current,
        // no reload is scheduled, but finishResolve still runs. For example, with a limit of 3 and
        // a count starting at 0, the third failure ends the retries.
        if (service.retryCount < maxRetries && service.currentItem != null) {
            service.scheduleReload(service.currentItem.getSource(), retryMs);
        }

        service.finishResolve();
    }
}
