/*
 * Binds the episode screen to AudioCacheService. On connect it stores the service and the bound
 * flag on the Podcast4011 screen, starts loading the cache file, gives the service to the list
 * adapter as its status provider, and refreshes the shown status. On disconnect it clears both
 * fields. The screen reads audioCacheService directly, so it must check it for null before each
 * use.
 */
package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the episode list to the cache service: loads the list's cache file and gives the rows
 * their status provider.
 */
final class AudioCacheConnection implements ServiceConnection {

    AudioCacheConnection(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        podcast.audioCacheBound = true;
        if (podcast.audioCacheService != null) {
            // A cache not loaded yet broadcasts LOADED when it is, and the receiver checks it then
            podcast.audioCacheService.requestPlayback("Podcast4011_cache.dat");
            PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
            // With no adapter yet there are no rows to update.
            if (adapter != null) {
                adapter.setStatusProvider(podcast.audioCacheService);
            }
            podcast.loadCacheStatus();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
    }

    final Podcast4011 podcast;
}
