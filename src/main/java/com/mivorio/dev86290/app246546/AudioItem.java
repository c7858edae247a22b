/*
 * Holds the fields of one playlist entry and classifies it. The is... methods combine sourceType
 * with whether a URL is present, so an item without a URL is never local, remote, downloadable or
 * cacheable. Identity and equality are separate checks. areEqual compares every field, while
 * isSameAs compares only getSource, which falls back from mediaId to url. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a playlist. Items are immutable; AudioItemBuilder makes changed copies, e.g. when
 * the audio service resolves a stream to another URL. The media id keeps the URL the item was
 * listed with, so a resolved item is still the same item (isSameAs) and can be resolved again
 * (getSource).
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once from the builder's defaults and handed out by empty(); since items are immutable,
     * one instance can be shared.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    /**
     * The URL actually played; after resolving it can differ from mediaId.
     */
    final String url;
    /**
     * The URL as listed; when it is null or empty, url serves as both.
     */
    final String mediaId;
    /**
     * Must not be null: writeToParcel calls name() on it, and the is... methods call into it.
     */
    final SourceType sourceType;
    final String artist;
    final String album;
    final String artwork;
    /** In seconds; 0 when unknown */
    final int duration;
    final String description;
    /** RSS date text, read with DateParser */
    final String pubDate;

    AudioItem(final AudioItemBuilder builder) {
        title = builder.title;
        url = builder.url;
        mediaId = builder.mediaId;
        sourceType = builder.sourceType;
        artist = builder.artist;
        album = builder.album;
        artwork = builder.artwork;
        duration = builder.duration;
        description = builder.description;
        pubDate = builder.pubDate;
    }

    AudioItem(final Parcel source) {
        title = source.readString();
        url = source.readString();
        mediaId = source.readString();
        // Read back from the name() string that writeToParcel stores.
        sourceType = SourceType.fromString(source.readString());
        artist = source.readString();
        album = source.readString();
        artwork = source.readString();
        duration = source.readInt();
        description = source.readString();
        pubDate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(mediaId);
        dest.writeString(sourceType.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(artwork);
        dest.writeInt(duration);
        dest.writeString(description);
        dest.writeString(pubDate);
    }

    /**
     * An item with empty fields, which is the same as no listed item.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True when both are null, or both hold the same values in every field.
     */
    static boolean areEqual(final AudioItem a, final AudioItem b) {
        // Same reference, which also covers both being null.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // sourceType and duration are compared by value, and the strings through same, which
        // treats two nulls as equal.
        return same(a.title, b.title) && same(a.url, b.url) && same(a.mediaId, b.mediaId)
                && a.sourceType == b.sourceType && same(a.artist, b.artist) && same(a.album, b.album)
                && same(a.artwork, b.artwork) && a.duration == b.duration
                && same(a.description, b.description) && same(a.pubDate, b.pubDate);
    }

    private static boolean same(final String a, final String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * True when other stands for the same listed item, whatever URL or metadata it has now.
     * Items without a source (such as empty()) are the same as nothing.
     */
    final boolean isSameAs(final AudioItem other) {
        if (other == null) {
            return false;
        }
        final String source = getSource();
        // An empty source never matches, so two empty items aren't the same. e.g. an item listed
        // as a.pls and later resolved to a stream URL still matches its listed copy through
        // mediaId.
        return source.length() > 0 && source.equals(other.getSource());
    }

    /**
     * The URL the item was listed with, before any resolving.
     */
    final String getSource() {
        // e.g. a null mediaId with the url x.mp3 gives x.mp3, and both null gives an empty string.
        if (mediaId != null && mediaId.length() > 0) {
            return mediaId;
        }
        return (url != null) ? url : "";
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final SourceType getSourceType() {
        return sourceType;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final int getDuration() {
        return duration;
    }

    public final String getDescription() {
        return description;
    }

    public final String getPubDate() {
        return pubDate;
    }

    /**
     * Nothing to play: no URL.
     */
    final boolean isUnplayable() {
        // An empty URL counts as no URL.
        return url == null || url.length() == 0;
    }

    final boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /**
     * An asset or a file on the device.
     */
    final boolean isLocalFile() {
        return sourceType.isLocal() && !isUnplayable();
    }

    final boolean isLiveStream() {
        return sourceType.isLiveStream();
    }

    /**
     * Read over the network: a remote file or a live stream.
     */
    final boolean isRemote() {
        // Includes live streams, unlike isDownloadable and isCacheable.
        return !sourceType.isLocal() && !isUnplayable();
    }

    /**
     * A remote file with an end, which can be saved to storage.
     */
    final boolean isDownloadable() {
        // Only SourceType.URI qualifies; a live stream is remote but is never saved.
        return sourceType == SourceType.URI && !isUnplayable();
    }

    /**
     * Has an end, so the cache can keep its state and resume position.
     */
    final boolean isCacheable() {
        // Assets and local files count too, so the cache tracks their status and position; only
        // live streams and items without a URL are left out.
        return !sourceType.isLiveStream() && !isUnplayable();
    }
}
