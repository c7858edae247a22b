/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev86290.app246546;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }

    final Podcast4011 podcast;

    DismissFlagCancelListener(final Podcast4011 podcast) {
        this.podcast = podcast;
    }
}
