/*
 * Holds the list screen and, when the dialog is cancelled, clears the task and pending-track
 * fields it shares with the track-info callbacks.
 */
package com.mivorio.dev86290.app246546;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the pending track-info task and closes it.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
    CancelTaskListener(final Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task pending the cancel does nothing; cancel(true) allows a running task to be
        // interrupted.
        if (podcast.currentTask != null) {
            podcast.currentTask.cancel(true);
            podcast.currentTask = null;
            podcast.pendingTrack = null;
            podcast.removeDialog(Podcast4011.DIALOG_GETTING_TRACK_INFO);
        }

    }

    final Podcast4011 podcast;
}
