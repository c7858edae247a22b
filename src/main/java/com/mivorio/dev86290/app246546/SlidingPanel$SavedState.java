package com.mivorio.dev86290.app246546;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
    /**
     * Stored as an int because the parcel field is written with writeInt.
     */
    int isOpen;

    SlidingPanel$SavedState(Parcel in)
    {
        super(in);
        // Reads must follow writeToParcel's order: superclass state first, then isOpen.
        isOpen  = in.readInt();
    }

    SlidingPanel$SavedState(Parcelable superState)
    {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(isOpen);
    }

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
