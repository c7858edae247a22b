package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable cache entry: the resume position (sizeBytes), the status, whether the file is
 * downloaded (pinned) and the path of the file (key). Changes go through {@link CacheItemBuilder}.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final int sizeBytes;
    final CacheStatus status;
    final boolean pinned;
    final String key;

    CacheItem(CacheItemBuilder builder) {
        this.sizeBytes = builder.sizeBytes;
        this.status = builder.status;
        this.pinned = builder.pinned;
        this.key = builder.key;
    }

    CacheItem(Parcel in) {
        this.sizeBytes = in.readInt();
        String statusName = in.readString();
        this.status = statusName != null ? CacheStatus.valueOf(statusName) : null;
        this.pinned = in.readInt() != 0;
        this.key = in.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return pinned;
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
        dest.writeInt(sizeBytes);
        dest.writeString(status != null ? status.name() : null);
        dest.writeInt(pinned ? 1 : 0);
        dest.writeString(key);
    }
}
