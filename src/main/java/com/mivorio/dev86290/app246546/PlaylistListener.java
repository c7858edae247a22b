/*
 * Copies the audio service's playback position into the episode screen's seek bar, when there is
 * one, and its current-time text, but only while the service plays this screen's playlist;
 * otherwise a run does nothing.
 */
package com.mivorio.dev86290.app246546;

/**
 * Periodic task of the episode list: while the audio service plays this playlist, asks it for its
 * position and shows it.
 */
final class PlaylistListener implements Runnable {

    PlaylistListener(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.isPlayingThisPlaylist()) {
            int pos = podcast.audioService.getPosition();
            if (podcast.seekBar != null) {
                podcast.seekBar.setProgress(pos);
            }
            podcast.setCurrentTime(Podcast4011.formatPosition(pos));
        }
    }

    final Podcast4011 podcast;
}
