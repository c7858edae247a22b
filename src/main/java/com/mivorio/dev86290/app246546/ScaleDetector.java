/*
 * Base for the pinch detectors: a subclass is fed every touch event and reports whether a pinch is
 * under way.
 */
package com.mivorio.dev86290.app246546;

import android.view.MotionEvent;

/**
 * Pinch detection for ImageViewTouch, picked by API level; pinches go to listener.
 */
abstract class ScaleDetector {
    ScaleListener listener;

    abstract boolean onTouchEvent(MotionEvent event);

    abstract boolean isInProgress();
}
