/*
 * Applies the playlist manager service's replies to a Podcast4011 activity. A loaded or expanded
 * playlist replaces the activity's playlist, keeps the user's repeat and shuffle choices, is
 * handed to the audio service and fills the list. A failed load triggers an expansion, and the end
 * of an expansion or an expansion error clears the refresh spinner. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the Playlist Manager
 */
public class Podcast4011$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast4011 podcast;

    public Podcast4011$PlaylistManagerReceiver(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced, because matches compares against the old
            // list: true when the service is bound and either has no playlist or holds one
            // matching the old list, so the new list is pushed to it afterwards.
            boolean playing = ((this.podcast.audioService != null) &&
                    ((this.podcast.audioService.getPlaylist() == null) ||
                    this.podcast.audioService.getPlaylist().matches(this.podcast.playlist)));

            // Both modes are read before the assignment below because currentShuffleMode takes its
            // value from the activity's playlist, which is about to change; the repeat mode comes
            // from shared preferences.
            RepeatMode repeatMode = this.podcast.currentRepeatMode();
            PlayOrder shuffleMode = this.podcast.currentShuffleMode();

            Playlist playlist = intent.getParcelableExtra(
                    "com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);

                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.refreshList(this.podcast.getListView());
                // Persists the loaded list through the manager's SAVE action; the expanded branch
                // skips this because its EXPAND request already asks the manager to save after
                // expanding.
                this.podcast.savePlaylist();

                if (playing) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.syncPlaylist();
                }

                // Reruns onPrepareOptionsMenu so the go-to-current-track item reflects the new
                // list.
                this.podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            this.podcast.expandPlaylist();
        } else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playing = ((this.podcast.audioService != null) &&
                    ((this.podcast.audioService.getPlaylist() == null) ||
                    this.podcast.audioService.getPlaylist().matches(this.podcast.playlist)));

            RepeatMode repeatMode = this.podcast.currentRepeatMode();
            PlayOrder shuffleMode = this.podcast.currentShuffleMode();

            Playlist playlist = intent.getParcelableExtra(
                    "com.mivorio.dev86290.app246546.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);

                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.refreshList(this.podcast.getListView());

                if (playing) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.syncPlaylist();
                }

                this.podcast.invalidateOptionsMenu();
            }
            // Runs even when the broadcast carries no playlist, so the spinner started by
            // expandPlaylist always stops.
            this.podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusCode = intent.getStringExtra("com.mivorio.dev86290.app246546.PlaylistManager.extra.STATUS");
            if (statusCode != null) {
                // valueOf throws IllegalArgumentException for a status string that names no
                // PlaylistStatus constant; only ERROR_EXPANDING changes the screen.
                PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.podcast.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
