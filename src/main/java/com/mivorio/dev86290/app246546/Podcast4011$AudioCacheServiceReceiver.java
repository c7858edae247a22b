/*
 * Reacts to the audio cache service's broadcasts for a Podcast4011 activity, which registers it in
 * onStart and unregisters it in onStop. Status and cache-load events redraw the list. A finished
 * or already-cached download can start playback of its track, and deleting a track of the current
 * playlist raises a toast. All steps read the activity's package-private playlist and service
 * fields directly.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Broadcast receiver for the Audio Cache Service
 */
public class Podcast4011$AudioCacheServiceReceiver extends BroadcastReceiver {

    final Podcast4011 podcast;

    public Podcast4011$AudioCacheServiceReceiver(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev86290.app246546.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Track-specific steps need a non-empty URI that is found in the activity's playlist;
            // -1 stands for not found, or for no playlist yet.
            String uri = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            if ((uri != null) && (uri.length() > 0)) {
                int index = -1;

                if (this.podcast.playlist != null) {
                    index = this.podcast.playlist.indexOfUri(uri);
                }
                if (index != -1) {
                    // Playback starts only when AUTOPLAY is true, as the download-and-play menu
                    // action requests.
                    if (intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false)) {
                        if (this.podcast.audioService != null) {
                            // The playlist is handed to the bound service first so TRACK_INDEX
                            // refers to this list; without a bound service the play intent is
                            // still sent.
                            this.podcast.audioService.setPlaylist(this.podcast.playlist);
                            this.podcast.audioService.syncPlaylist();
                            this.podcast.audioService.setUserControlled(true);
                        }
                        Intent svc = new Intent("com.mivorio.dev86290.app246546.audio.action.PLAY");
                        svc.putExtra("com.mivorio.dev86290.app246546.extra.TRACK_INDEX", index);
                        svc.putExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 2);
                        this.podcast.startService(svc);

                        // Binds the player service unless it is already bound or a bind is
                        // pending.
                        this.podcast.startPlayerService();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            if ((uri != null) && (uri.length() > 0)) {
                if ((this.podcast.playlist != null) && (this.podcast.playlist.indexOfUri(uri) != -1)) {
                    Toast.makeText(this.podcast, context.getString(
                            R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            // Only this activity's cache file reloads the per-track cache status, after which the
            // list is redrawn.
            if ((fileName != null) && fileName.equals("Podcast4011_cache.dat")) {
                this.podcast.loadCacheStatus();

                BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR".equals(action)) {
        }
    }
}
