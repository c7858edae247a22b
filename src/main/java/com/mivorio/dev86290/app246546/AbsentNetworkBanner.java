/*
 * Every hook gives the negative answer: it can't show, inflating reports failure, and the layout
 * and stub ids are 0, which no real resource has.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;

/**
 * Stand-in for a fallback ad network whose SDK can't be had: it never shows, so loading it
 * reports back to the fallback handler.
 */
abstract class AbsentNetworkBanner extends SlidingBanner {

    @Override
    protected boolean canShow() {
        return false;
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
