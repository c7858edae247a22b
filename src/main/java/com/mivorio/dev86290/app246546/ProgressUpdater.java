/*
 * Moves the episode's seek bar and time text to the audio service's position, then reposts
 * episode.seekUpdater after one second while playback continues, forming a once-a-second loop that
 * ends when playback stops or pauses.
 */
package com.mivorio.dev86290.app246546;

final class ProgressUpdater implements Runnable {

    ProgressUpdater(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {
            boolean thisTrackLoaded = false;
            // The bar moves only when the service holds this screen's playlist and track, so
            // another track's position never shows here.
            if ((this.episode.playlist != null) && (this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrack))
                thisTrackLoaded = true;
            if (thisTrackLoaded) {
                int progress = this.episode.audioService.getPosition();
                // A position of zero or less resets the bar and shows "0:00".
                if (progress > 0) {
                    this.episode.seekBar.setProgress(progress);
                    this.episode.setCurrentTime(FormatUtils.formatMillis(progress));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000L);
            }
        }
    }

    final Podcast4011_Episode episode;
}
