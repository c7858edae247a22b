/*
 * When run, asks the Podcast4011 screen it was built with to refresh the list view that screen
 * returns from getListView.
 */
package com.mivorio.dev86290.app246546;

/**
 * Shows the episode list's current playlist again.
 */
final class RefreshRunnable implements Runnable {

    RefreshRunnable(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.refreshList(podcast.getListView());
    }

    final Podcast4011 podcast;
}
