/*
 * Finishes a track-info lookup for a live item. It closes the progress dialog, clears the podcast
 * screen's pending lookup, and writes the item's title and description plus a stream line into the
 * screen's shared fields. It then opens the track-info dialog and logs an analytics event.
 */
package com.mivorio.dev86290.app246546;

/**
 * Receives what a live item's listing says about its stream and fills the track-info fields on
 * the podcast screen; the station name stands in the shoutcast line.
 */
final class CacheFileListener implements StreamInfoListener {
    final Podcast4011 podcast;
    final AudioItem item;

    CacheFileListener(final Podcast4011 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamResolved(final StreamInfo info) {
        podcast.removeDialog(Podcast4011.DIALOG_GETTING_TRACK_INFO);
        podcast.pendingTrack = null;
        podcast.currentTask = null;
        podcast.trackInfoTitle = item.getTitle();
        // These are blanked on every result, so values from a previously shown item never remain.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        // A stream that was not found shows no shoutcast line.
        if ((info != null) && (info != StreamInfo.none())) {
            // A listed name wins; a name of length zero falls back to the stream URL.
            podcast.trackInfoShoutcast = (info.getName().length() > 0) ? info.getName() : info.getUrl();
        } else {
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast4011.DIALOG_TRACK_INFO);
        Analytics.trackAllEvents("Podcast", "Show Track Info", "Shoutcast");
    }
}
