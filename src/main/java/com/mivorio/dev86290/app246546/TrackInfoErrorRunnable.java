/*
 * Shows the track-info dialog for an item whose metadata could not be read, using only the item's
 * title and description with every other field empty, and logs it under an error label.
 */
package com.mivorio.dev86290.app246546;

final class TrackInfoErrorRunnable implements Runnable {
    @Override
    public final void run() {
        podcast.removeDialog(Podcast4011.DIALOG_GETTING_TRACK_INFO);
        podcast.pendingTrack = null;
        // Clearing the pending track and task keeps a cancel of the progress dialog from acting on
        // this finished request.
        podcast.currentTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast4011.DIALOG_TRACK_INFO);
        Analytics.trackAllEvents("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Podcast4011 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable(final Podcast4011 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
}
