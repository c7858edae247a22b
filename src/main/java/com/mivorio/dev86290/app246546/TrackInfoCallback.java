/*
 * Receives loaded metadata for one playlist item and shows it in the screen's track-info dialog,
 * filling the screen's trackInfo fields from the metadata and the item.
 */
package com.mivorio.dev86290.app246546;

final class TrackInfoCallback implements MetadataListener {
    final Podcast4011 podcast;
    final AudioItem item;

    TrackInfoCallback(final Podcast4011 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        // The progress dialog is removed before the track-info dialog is shown.
        podcast.removeDialog(Podcast4011.DIALOG_GETTING_TRACK_INFO);
        podcast.pendingTrack = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty, while title and description still
        // come from the item.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        // All fields are filled before the track-info dialog is shown.
        podcast.showingTrackInfo = true;
        // Clearing currentTask means a later cancel of the progress dialog has nothing to stop.
        podcast.currentTask = null;
        podcast.showDialog(Podcast4011.DIALOG_TRACK_INFO);
        Analytics.trackAllEvents("Podcast", "Show Track Info", "MediaMetadata");
    }
}
