/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates CacheItem arrays of the
 * requested size while unparcelling.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel source) {
        return new CacheItem(source);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new CacheItem[size];
    }
}
