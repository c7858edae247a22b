/*
 * Reconciles each playlist item's cache record with the device and the player on a background
 * thread, then redraws the list if any record changed. doInBackground marks downloaded items whose
 * file is gone as not downloaded, starts queued downloads when NetworkPolicy allows, and sets the
 * active track's status from the audio service while resetting stale playing or streaming marks.
 * It returns a Boolean redraw flag that onPostExecute reads to call notifyDataSetChanged on the
 * list adapter. Both loops stop early once the task is cancelled.
 */
package com.mivorio.dev86290.app246546;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {

    public CacheStatusTask(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean redraw = false;

        // Without a playlist or cache service nothing can be checked, so false is returned and no
        // redraw happens.
        if ((this.podcast.playlist == null) || (this.podcast.audioCacheService == null)) {
            return new Boolean(redraw);
        }
        String mediaState = Environment.getExternalStorageState();
        // Storage mounted read-write or read-only is readable; any other state counts as the file being absent.
        boolean storageReadable = Environment.MEDIA_MOUNTED.equals(mediaState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState);
        boolean networkAvailable = NetworkPolicy.canDownload();
        boolean audioServiceAvailable;
        if (this.podcast.audioService != null)
            audioServiceAvailable = true;
        else
            audioServiceAvailable = false;
        if (audioServiceAvailable) {
            // When the player holds a different playlist, the active item is the empty item, so no
            // entry here is treated as active.
            boolean activeIsPlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
            AudioItem activeTrackInfo;
            if (activeIsPlaylist)
                activeTrackInfo = this.podcast.audioService.getCurrentItem();
            else
                activeTrackInfo = AudioItem.empty();
            int playlistCount = this.podcast.playlist.getCount();
            for (int i = 0; ((i < playlistCount) && (!isCancelled())); i++) {
                AudioItem playlistItem = this.podcast.playlist.getItem(i);
                if (playlistItem != null) {
                    String playlistItemUrl = playlistItem.getUrl();
                    boolean playlistItemIsActive = playlistItem.isSameAs(activeTrackInfo);
                    if (this.podcast.audioCacheService.hasItem(playlistItemUrl)) {
                        CacheItem playlistItemCacheInfo = this.podcast.audioCacheService.getItem(playlistItemUrl);
                        boolean itemDownloaded = playlistItemCacheInfo.isDownloaded();
                        boolean itemFileExists = false;
                        if (itemDownloaded) {
                            itemFileExists = (storageReadable) && (this.podcast.isCacheFilePresent(playlistItemUrl));
                        }
                        // A downloaded item whose file is gone is no longer cached
                        if (itemDownloaded && (!itemFileExists)) {
                            redraw = true;
                            this.podcast.audioCacheService.setItemDownloaded(playlistItemUrl, false);
                        }
                        CacheStatus itemStatus = playlistItemCacheInfo.getStatus();

                        // Queued items are downloaded only when the network is allowed and the
                        // item is cacheable and not from a local source; both flags passed to
                        // startDownload are false.
                        if (networkAvailable && itemStatus == CacheStatus.QUEUED) {
                            if ((playlistItem.isCacheable()) && (!playlistItem.getSourceType().isLocal())) {
                                this.podcast.audioCacheService.startDownload(playlistItem.getUrl(), false, false);
                            }
                        } else if ((itemStatus == CacheStatus.PLAYING) || (itemStatus == CacheStatus.STREAMING)) {
                            // A playing or streaming mark on any item other than the player's
                            // current one is stale and is reset to STOPPED; for example, if track
                            // 2 shows PLAYING but the player moved to track 3, track 2 becomes
                            // STOPPED.
                            if ((!activeIsPlaylist) || (!playlistItemIsActive)) {
                                redraw = true;
                                this.podcast.audioCacheService.setItemStatus(playlistItemUrl, CacheStatus.STOPPED);
                            }
                        }
                    }
                    // The active item's status follows the player: streaming playback gives
                    // STREAMING, other playback PLAYING, a pause PAUSED, and a stopped player
                    // leaves it unchanged. This runs whether or not the item had a cache record.
                    if ((activeIsPlaylist) && (playlistItemIsActive))
                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                redraw = true;
                                this.podcast.audioCacheService.setItemStatus(playlistItemUrl, CacheStatus.STREAMING);
                            } else {
                                redraw = true;
                                this.podcast.audioCacheService.setItemStatus(playlistItemUrl, CacheStatus.PLAYING);
                            }
                        } else if (this.podcast.audioService.isPaused()) {
                            redraw = true;
                            this.podcast.audioCacheService.setItemStatus(playlistItemUrl, CacheStatus.PAUSED);
                        }
                }
            }
        } else {
            // Without an audio service only the missing-file check runs; no downloads start and no
            // statuses change.
            int playlistCount = this.podcast.playlist.getCount();
            for (int i = 0; (i < playlistCount) && (!isCancelled()); i++) {
                AudioItem item = this.podcast.playlist.getItem(i);
                if (item != null) {
                    String itemUrl = item.getUrl();
                    if ((this.podcast.audioCacheService.hasItem(itemUrl)) && (this.podcast.audioCacheService.getItem(itemUrl).isDownloaded()) && ((!storageReadable) || (this.podcast.isCacheFilePresent(itemUrl) != true))) {
                        redraw = true;
                        this.podcast.audioCacheService.setItemDownloaded(itemUrl, false);
                    }
                }
            }
        }
        return new Boolean(redraw);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsReload = (Boolean) result;
        // A cancelled task never redraws, even if it changed records before stopping.
        if ((!isCancelled()) && (needsReload)) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    final Podcast4011 podcast;
}
