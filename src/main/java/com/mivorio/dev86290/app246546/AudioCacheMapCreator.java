/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel and allocates typed arrays of
 * the requested size.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	@Override
	public AudioCacheMap createFromParcel(Parcel in) {
		return new AudioCacheMap(in);
	}

	@Override
	public AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
