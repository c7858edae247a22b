/*
 * A SlidingBanner that never displays. canShow and both show methods return false, onViewInflated
 * returns false, inflateView returns null, and the layout and stub ids are 0.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdBanner extends SlidingBanner {

    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    public boolean showInStub(Activity activity) {
        return false;
    }

    @Override
    public boolean showInGroup(Activity activity, ViewGroup parentViewGroup, AdRequestListener dir) {
        return false;
    }

    @Override
    public View inflateView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    protected boolean onViewInflated(View inflatedView) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getStubId() {
        return 0;
    }

}
