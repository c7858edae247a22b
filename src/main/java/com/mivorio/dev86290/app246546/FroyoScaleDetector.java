/*
 * Adapts the platform ScaleGestureDetector to ScaleDetector. Touch events and the in-progress
 * state go straight to the platform detector. This object is itself that detector's listener, so
 * each callback is forwarded to the listener field as it stands when the callback runs.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection on ScaleGestureDetector (API 8 and later). The listener is set after construction,
 * so the detector's callbacks are passed on to whatever listener is set at the time.
 */
final class FroyoScaleDetector extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;

    FroyoScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        // With no listener, begin and scale return false, so the platform detector does not treat
        // the gesture as handled.
        return listener != null && listener.onScale(d);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        return listener != null && listener.onScaleBegin(d);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
        if (listener != null) {
            listener.onScaleEnd(d);
        }
    }
}
