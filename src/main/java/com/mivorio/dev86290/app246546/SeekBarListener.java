/*
 * Turns user drags of the episode seek bar into a seek on the audio service and a saved position
 * in the cache service.
 */
package com.mivorio.dev86290.app246546;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int position, boolean fromUser) {
        // Progress set from code, such as by the progress updater, has fromUser false and is
        // ignored, so setting progress never seeks.
        if ((fromUser) && (this.episode.audioService != null)) {
            boolean thisTrackLoaded = false;
            if ((this.episode.playlist != null) && (this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()))) {
                if (this.episode.audioService.getTrackIndex() == this.episode.currentTrack)
                    thisTrackLoaded = true;
            }
            // The player seeks only when it holds this screen's playlist and track; otherwise only
            // the shown time and the cached position change.
            if (thisTrackLoaded) {
                this.episode.audioService.seekTo(position);
            }
            this.episode.setCurrentTime(FormatUtils.formatMillis(position));
            if (this.episode.cacheService != null) {
                // The new position is passed to cacheService.setItemPosition for the current URL.
                this.episode.cacheService.setItemPosition(this.episode.getCurrentUrl(), position);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Podcast4011_Episode episode;
}
