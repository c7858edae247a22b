/*
 * Collects tag fields one setter at a time and hands itself to the TrackMetadata constructor on
 * build(). Each setter stores its argument, or "" for null, and returns the builder so calls
 * chain. For example, new TrackMetadataBuilder().title(null).artist("Band").build() gives title ""
 * and artist "Band".
 */
package com.mivorio.dev86290.app246546;

/**
 * Builder class for {@link TrackMetadata}. Null values become "".
 */
public final class TrackMetadataBuilder {
    /**
     * Every field starts as "", so a field that is never set reaches TrackMetadata as "" and not
     * as null.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";
    String url = "";

    public TrackMetadataBuilder title(final String title) {
        this.title = orEmpty(title);
        return this;
    }

    public TrackMetadataBuilder artist(final String artist) {
        this.artist = orEmpty(artist);
        return this;
    }

    public TrackMetadataBuilder album(final String album) {
        this.album = orEmpty(album);
        return this;
    }

    public TrackMetadataBuilder year(final String year) {
        this.year = orEmpty(year);
        return this;
    }

    public TrackMetadataBuilder duration(final String duration) {
        this.duration = orEmpty(duration);
        return this;
    }

    public TrackMetadataBuilder genre(final String genre) {
        this.genre = orEmpty(genre);
        return this;
    }

    public TrackMetadataBuilder url(final String url) {
        this.url = orEmpty(url);
        return this;
    }

    /**
     * Each call makes a new TrackMetadata from the current values; changing the builder afterwards
     * leaves objects built earlier as they were, since their String fields are immutable.
     */
    public TrackMetadata build() {
        return new TrackMetadata(this);
    }

    private static String orEmpty(final String s) {
        return (s != null) ? s : "";
    }
}
