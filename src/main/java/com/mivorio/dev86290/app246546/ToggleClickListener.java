package com.mivorio.dev86290.app246546;

import android.view.View;

/**
 * Play/pause button handler; every click calls pausePlayback.
 */
final class ToggleClickListener implements View.OnClickListener {

    private ToggleClickListener(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }

    /**
     * The byte argument is ignored; it only forwards to the private constructor.
     */
    ToggleClickListener(Podcast4011_Episode episode, byte unused) {
        this(episode);
    }

    final Podcast4011_Episode episode;
}
