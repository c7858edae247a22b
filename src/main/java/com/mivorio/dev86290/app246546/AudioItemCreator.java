/*
 * Parcelable creator that rebuilds an AudioItem from a Parcel and allocates AudioItem arrays of
 * the requested size while unparcelling.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel source) {
        return new AudioItem(source);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new AudioItem[size];
    }
}
