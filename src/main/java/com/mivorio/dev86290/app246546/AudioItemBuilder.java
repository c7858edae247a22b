/*
 * Mutable builder that holds every AudioItem field, each defaulting to empty text, zero duration
 * or SourceType.URI. The copy constructor reads every field from an existing item, which must not
 * be null, and build passes the builder itself to the AudioItem constructor.
 */
package com.mivorio.dev86290.app246546;

/**
 * Builder class for {@link AudioItem}.
 */
public final class AudioItemBuilder {
    String title = "";
    String url = "";
    String mediaId = "";
    SourceType sourceType = SourceType.URI;
    String artist = "";
    String album = "";
    String artwork = "";
    int duration = 0;
    String description = "";
    String pubDate = "";

    public AudioItemBuilder() {
    }

    public AudioItemBuilder(final AudioItem item) {
        this.title = item.title;
        this.url = item.url;
        this.mediaId = item.mediaId;
        this.sourceType = item.sourceType;
        this.artist = item.artist;
        this.album = item.album;
        this.artwork = item.artwork;
        this.duration = item.duration;
        this.description = item.description;
        this.pubDate = item.pubDate;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
