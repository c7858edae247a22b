/*
 * Rebuilds SlidingPanel.SavedState objects from a Parcel and makes typed arrays of them, which the
 * Parcelable contract needs when state is restored.
 */
package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SlidingPanel.SavedState's CREATOR.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new SlidingPanel.SavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
