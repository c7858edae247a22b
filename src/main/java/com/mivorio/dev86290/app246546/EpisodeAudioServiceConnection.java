/*
 * Platform callback for the episode screen's binding: it stores the service and the bound flag on
 * the episode, sets up the seek bar and reconciles playlists. With no playlist of its own, the
 * screen adopts a matching service playlist and plays its current index. With one, it hands its
 * playlist to an empty service, adopts the service's instance when the items match, or replaces a
 * different one that is idle. These episode fields are shared with the activity, and
 * onServiceDisconnected clears them.
 */
package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the episode screen to the audio service and reconciles the screen's playlist with the one
 * the service holds.
 */
final class EpisodeAudioServiceConnection implements ServiceConnection {

    EpisodeAudioServiceConnection(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        episode.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.setupSeekBar();
            if (episode.playlist == null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // Adopts the service's playlist only when it is non-empty, the player type is 2,
                // and it came from this activity class.
                if ((servicePlaylist != null) && (servicePlaylist.getCount() > 0) && (episode.audioService.getPlayerType() == 2)) {
                    String className = episode.getClass().getName();
                    // Matches the screen's exact class name first, then any class name containing
                    // the playlist's source name; a null source class simply fails equals.
                    if (className.equals(servicePlaylist.getSourceClass()) || className.contains(servicePlaylist.getSourceName())) {
                        episode.playlist = servicePlaylist;
                        episode.playTrack(episode.playlist.getCurrentIndex());
                    }
                }
            } else {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // An empty service takes this screen's playlist and prepares it.
                if ((servicePlaylist == null) || (servicePlaylist.getCount() == 0)) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.preparePlaylist();
                } else if (episode.playlist.hasSameItems(servicePlaylist)) {
                    // With the same items, the screen takes the service's own instance, so both
                    // refer to one object with one current index and state.
                    episode.playlist = servicePlaylist;
                } else {
                    PlaybackState state = servicePlaylist.getPlaybackState();
                    // Different items replace the service's playlist only when it is not
                    // preparing, playing or paused, so current playback is not cut off.
                    if ((state != PlaybackState.Preparing) && (state != PlaybackState.Playing) && (state != PlaybackState.Paused)) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.preparePlaylist();
                    }
                }
                // Runs after whichever of the three branches was taken, so menu items reflect the
                // reconciled playlist and service.
                episode.invalidateOptionsMenu();
                // When paused on this very track, the ticker is started so the seek bar shows the
                // paused position.
                if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (episode.audioService.getPlaybackState() == PlaybackState.Paused)) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    // A matching index alone does not prove the service holds this track, so the
                    // items themselves are compared.
                    if ((item != null) && (item.isSameAs(episode.audioService.getCurrentItem()))) {
                        episode.startProgressTicker();
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared so later null checks treat the service as gone.
        episode.audioBound = false;
        episode.audioService = null;
    }

    final Podcast4011_Episode episode;
}
