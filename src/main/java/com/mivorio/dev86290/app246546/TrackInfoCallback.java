package com.mivorio.dev86290.app246546;

/**
 * Receives loaded metadata for one item and fills the track-info fields on the podcast screen.
 */
final class TrackInfoCallback implements MetadataListener {
    final Podcast4011 podcast;
    final AudioItem item;

    TrackInfoCallback(final Podcast4011 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        // Dialog 3 is removed before dialog 2 is shown.
        podcast.removeDialog(3);
        podcast.pendingTrack = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata still shows the dialog, with artist, album and year empty.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // Always cleared, since an item has no shoutcast text.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        // All fields are filled before showDialog(2) is called.
        podcast.showingTrackInfo = true;
        podcast.currentTask = null;
        podcast.showDialog(2);
        Analytics.trackAllEvents("Podcast", "Show Track Info", "MediaMetadata");
    }
}
