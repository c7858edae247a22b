/*
 * Immutable result of reading one track's tags: title, artist, album, year and the source URL, set
 * only through TrackMetadataBuilder, whose setters turn null into "". Two shared instances mark
 * special outcomes: none() for no result and empty() for a read that found no tags. Both hold only
 * empty strings, so callers can tell them apart only by reference.
 */
package com.mivorio.dev86290.app246546;

/**
 * Tag metadata read for one track, and the URL it was read from. Fields are never null.
 */
public final class TrackMetadata {
    private static final TrackMetadata NONE = new TrackMetadataBuilder().build();
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String url;

    /**
     * Copies the five kept fields from the builder, which has already replaced null with "", so no
     * field here is ever null.
     */
    TrackMetadata(final TrackMetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        url = builder.url;
    }

    /**
     * Stands for no result at all (nothing could be read); compared by identity.
     */
    public static TrackMetadata none() {
        return NONE;
    }

    /**
     * A read that found no tags.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getUrl() {
        return url;
    }
}
