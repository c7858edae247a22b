/*
 * Parcelable creator that rebuilds a Playlist through its Parcel constructor and makes Playlist
 * arrays of the requested size.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(final Parcel source) {
        return new Playlist(source);
    }

    @Override
    public Object[] newArray(final int size) {
        return new Playlist[size];
    }
}
