/*
 * Mirrors the audio service's playback broadcasts into a Podcast4011 activity's controls, but only
 * while the service holds a playlist matching the activity's, so broadcasts about another playlist
 * change nothing. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for the Audio Service
 */
public class Podcast4011$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast4011 podcast;

    public Podcast4011$AudioServiceReceiver(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.podcast.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev86290.app246546.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev86290.app246546.extra.STATE");
                intent.getIntExtra("com.mivorio.dev86290.app246546.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app246546.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is cleared in the activity's onStop, so updates are skipped until it is
                // set again; the position goes to the bar and, formatted, to the time label.
                if (this.podcast.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev86290.app246546.extra.SEEK_POSITION", 0);
                    this.podcast.seekBar.setProgress(pos);
                    this.podcast.setCurrentTime(Podcast4011.formatPosition(pos));
                }
            } else if ("com.mivorio.dev86290.app246546.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev86290.app246546.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev86290.app246546.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE");
                if (message != null) {
                    // setTrackTitle also stores the message in statusText, so it survives
                    // recreation of the activity.
                    this.podcast.setTrackTitle(message);
                }
            }
        }
    }
}
