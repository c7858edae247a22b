/*
 * Pinch handler that multiplies ImageViewTouch's baseScale by each step's scale factor and zooms
 * around the fingers' focus point.
 */
package com.mivorio.dev86290.app246546;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for ImageViewTouch. The pinch may go a little past the zoom range; lifting the fingers
 * snaps it back (ImageViewTouch.onTouchEvent).
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final ImageViewTouch view;

	ScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// getScaleFactor is the change since the previous event, so the factors build up on
		// baseScale; e.g. 2.0 × 1.1 gives 2.2.
		float targetScale = view.baseScale * detector.getScaleFactor();
		// Clamped between 0.5 and 1.5 × the view's maximum zoom; with a maximum of 4 the pinch can
		// reach 6.
		targetScale = Math.min(view.getMaxZoom() * 1.5F, Math.max(targetScale, 0.5F));
		view.zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
		// baseScale is left alone by onScaleChanged while the pinch lasts, so it is kept here
		view.baseScale = targetScale;
		view.zoomDirection = 1;
		view.invalidate();
		return true;
	}
}
