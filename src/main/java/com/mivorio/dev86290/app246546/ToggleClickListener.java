/*
 * Forwards a click on its view to the episode screen's pausePlayback, whichever view was clicked.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    ToggleClickListener(Podcast4011_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }

    final Podcast4011_Episode episode;
}
