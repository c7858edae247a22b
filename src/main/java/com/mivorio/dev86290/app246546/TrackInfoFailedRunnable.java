package com.mivorio.dev86290.app246546;

import android.widget.Toast;

/**
 * Used when no track info can be shown: closes dialog 3 and reports it to the user.
 */
final class TrackInfoFailedRunnable implements Runnable {
    TrackInfoFailedRunnable(final Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(podcast, "Unable to get track info for that item.", 1).show();
    }

    final Podcast4011 podcast;
}
