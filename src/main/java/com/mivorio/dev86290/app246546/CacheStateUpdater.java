/*
 * Refreshes the episode screen's status text and download menu after a cache service broadcast,
 * reaching the screen through the receiver's activity field.
 */
package com.mivorio.dev86290.app246546;

final class CacheStateUpdater implements Runnable {
    CacheStateUpdater(final Podcast4011_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Live playback state comes first: playing or paused is shown if the player reports it,
        // and the cache service's status for the current URL is used only otherwise.
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                receiver.activity.updateStatusText(CacheStatus.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                receiver.activity.updateStatusText(CacheStatus.PAUSED);
            } else if (receiver.activity.cacheService != null) {
                receiver.activity.updateStatusText(receiver.activity.cacheService.getItemStatus(receiver.activity.getCurrentUrl()));
            }
        } else if (receiver.activity.cacheService != null) {
            receiver.activity.updateStatusText(receiver.activity.cacheService.getItemStatus(receiver.activity.getCurrentUrl()));
        }

        receiver.activity.updateDownloadMenuItems();
    }

    final Podcast4011_Episode$AudioCacheServiceReceiver receiver;
}
