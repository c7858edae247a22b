/*
 * Takes the result of a stream resolve and decides the service's next step. A missing or empty
 * result, or one with no URL, makes the service reload the playlist source's URL if there is one.
 * A resolved URL that differs from the current item's URL replaces the item and refreshes metadata
 * and playback state. Play is then scheduled after a delay chosen by network type.
 */
package com.mivorio.dev86290.app246546;

/**
 * Callback to handle the results of a stream URL resolve task.
 */
final class StreamResolveCallback implements StreamInfoListener {
    final AudioService service;

    StreamResolveCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResolved(final StreamInfo info) {
        // The pending resolve is cleared first, before any reload or play is started.
        service.cancelPendingResolve();
        if ((info == null) || (info == StreamInfo.none())) {
            if (service.playlistSource != null) {
                service.reloadUrl(service.playlistSource.getUrl());
            }
        } else {
            String resolvedUrl = info.getUrl();
            if ((resolvedUrl == null) || "".equals(resolvedUrl)) {
                // no URL resolved, so load the original source again
                if (service.playlistSource != null) {
                    service.reloadUrl(service.playlistSource.getUrl());
                }
            } else {
                // we got an actual stream URL
                if ((service.currentItem == null)
                        || (!resolvedUrl.equals(service.currentItem.getUrl()))) {
                    // new URL, so update the AudioItem
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = resolvedUrl;
                    service.currentItem = builder.build();
                    service.setMetadata(service.buildMetadata());
                    service.updatePlaybackState();
                }
                long delayMs = UrlUtils.isOnUnmeteredNetwork(service)
                        ? AudioService.REFRESH_UNMETERED_MS : AudioService.REFRESH_METERED_MS;
                service.schedulePlay(service.currentItem.getSource(), delayMs);
            }
        }
    }
}
