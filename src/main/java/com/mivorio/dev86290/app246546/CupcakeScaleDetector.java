/*
 * ScaleDetector for platforms without ScaleGestureDetector: it ignores the Context, never consumes
 * a touch event and never reports a scale in progress.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Before API 8 there is no ScaleGestureDetector, so no pinch is ever seen.
 */
final class CupcakeScaleDetector extends ScaleDetector {
    CupcakeScaleDetector(Context context) {
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    boolean isInProgress() {
        return false;
    }
}
