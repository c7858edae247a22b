/*
 * Gesture callbacks for an ImageViewTouch: a double tap animates over 200 ms, about the tap point,
 * to the clampZoom result kept between 1 and the view's max zoom. A one-finger scroll pans only
 * while the image is zoomed past 1 and no pinch is running.
 */
package com.mivorio.dev86290.app246546;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap steps the zoom through ImageViewTouch.clampZoom; scrolling pans a zoomed image.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float targetScale = view.clampZoom(view.getScale(), view.getMaxZoom());
		targetScale = Math.min(view.getMaxZoom(), Math.max(targetScale, 1.0F));
		view.zoomTo(targetScale, e.getX(), e.getY(), 200.0F);
		view.invalidate();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1
				|| view.scaleDetector.isInProgress() || view.getScale() <= 1.0F) {
			return false;
		}
		view.touchHandled = true;
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
