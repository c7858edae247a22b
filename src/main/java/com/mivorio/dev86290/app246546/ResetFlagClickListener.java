/*
 * Clears the screen's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked.
 */
package com.mivorio.dev86290.app246546;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        podcast.showingTrackInfo = false;
    }

    final Podcast4011 podcast;

    ResetFlagClickListener(final Podcast4011 podcast) {
        this.podcast = podcast;
    }
}
