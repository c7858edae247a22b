package com.mivorio.dev86290.app246546;

import android.view.View;

/**
 * Play button handler: hands the episode's playMode to access$3300, then logs the event.
 */
final class PlayClickListener implements View.OnClickListener {

    private PlayClickListener(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        Podcast4011_Episode.access$3300(this.episode, this.episode.playMode);
        Analytics.logEvent("Podcast Episode", "Play", "Podcast4011");
    }

    /**
     * The byte argument is ignored; it only forwards to the private constructor.
     */
    PlayClickListener(Podcast4011_Episode episode, byte unused) {
        this(episode);
    }

    final Podcast4011_Episode episode;
}
