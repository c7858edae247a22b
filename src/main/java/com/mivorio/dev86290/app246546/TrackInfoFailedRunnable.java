package com.mivorio.dev86290.app246546;

import android.widget.Toast;

/**
 * Used when no track info can be shown: closes the progress dialog and reports it to the user.
 */
final class TrackInfoFailedRunnable implements Runnable {
    TrackInfoFailedRunnable(final Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(Podcast4011.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    final Podcast4011 podcast;
}
