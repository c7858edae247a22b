package com.mivorio.dev86290.app246546;

import android.view.View;

/**
 * Play button handler: hands the episode's playMode to startPlayback, then logs the event.
 */
final class PlayClickListener implements View.OnClickListener {

    PlayClickListener(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        this.episode.startPlayback(this.episode.playMode);
        Analytics.trackCustomEvent("Podcast Episode", "Play", "Podcast4011");
    }

    final Podcast4011_Episode episode;
}
