/*
 * Binds the episode screen to the audio cache service: on connect it stores the service, asks it
 * to load its cache file, and refreshes the current track's status, progress and download menu; on
 * disconnect it clears the service reference and the bound flag.
 */
package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    CacheServiceConnection(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        episode.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            // Loads the cache file that the screen saves in onStop.
            episode.cacheService.requestPlayback("Podcast4011_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateStatusFor(item.getUrl());
                    if (episode.audioService != null) {
                        // Cached progress is applied only when the audio service is not already on
                        // this track, so the live playback position is not overwritten.
                        boolean thisTrackLoaded = false;
                        if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack) {
                            thisTrackLoaded = true;
                        }
                        if (!thisTrackLoaded) {
                            episode.updateProgressFor(item.getUrl());
                        }
                    } else {
                        episode.updateProgressFor(item.getUrl());
                    }
                }
                // Download menu items are refreshed only when a playlist exists.
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }

    final Podcast4011_Episode episode;
}
