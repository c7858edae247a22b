/*
 * Holds one cache entry's state in final fields, built from a CacheItemBuilder or restored from a
 * Parcel. empty() returns one shared instance built from the builder's defaults.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable cache entry: the resume position, the status, whether the file is downloaded and the
 * path of the file. Changes go through {@link CacheItemBuilder}.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    /**
     * Because the object is immutable, one shared instance can be returned to every caller.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final int position;
    final CacheStatus status;
    final boolean downloaded;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        this.position = builder.position;
        this.status = builder.status;
        this.downloaded = builder.downloaded;
        this.path = builder.path;
    }

    /**
     * Reads must follow writeToParcel's order: position, status name, downloaded flag, then path.
     */
    CacheItem(Parcel in) {
        this.position = in.readInt();
        String statusName = in.readString();
        // A null status travels as a null string and is read back as null; a name matching no
        // constant makes valueOf throw IllegalArgumentException.
        this.status = statusName != null ? CacheStatus.valueOf(statusName) : null;
        this.downloaded = in.readInt() != 0;
        this.path = in.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheStatus getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        // The status is sent by enum name, so it must still match a CacheStatus constant when read
        // back.
        dest.writeString(status != null ? status.name() : null);
        // The flag is sent as an int: 1 reads back as true and 0 as false.
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(path);
    }
}
