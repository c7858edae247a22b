/*
 * Image view that adds pinch zoom, gesture handling and a stepping double-tap zoom to
 * ImageViewTouchBase. init picks a scale detector by platform level and wires both detectors to
 * their listeners. onTouchEvent feeds every event to the scale detector, and to the gesture
 * detector when no pinch is running. When a finger lifts it snaps the scale back into the range 1
 * to getMaxZoom.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {

	ScaleDetector scaleDetector;
	protected float baseScale;
	protected GestureListener gestureListener;
	protected ScaleListener scaleListener;
	protected GestureDetector gestureDetector;
	protected int touchSlop;
	protected boolean touchHandled;
	protected float doubleTapScale;
	protected int zoomDirection;
	

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Steps the double-tap zoom. With doubleTapScale 1, old 1 and new 3 gives 2 because 1+2 ≤ 3;
	 * then old 2 and new 3 keeps 3 and turns the direction down because 4 > 3; the next call
	 * returns 1 and turns the direction up again.
	 */
	protected final float clampZoom(float oldZoom, float newZoom) {
		if (zoomDirection == 1) {
			if (oldZoom + 2f * doubleTapScale <= newZoom) {
				newZoom = oldZoom + doubleTapScale;
			} else {
				zoomDirection = -1;
			}
		} else {
			zoomDirection = 1;
			newZoom = 1.0F;
		}
		return newZoom;
	}

	@Override
	protected final void init() {
		super.init();
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new GestureListener(this);
		scaleListener = new ScaleListener(this);

		ScaleDetector detector;
		// Build.VERSION.SDK is a string, so it is parsed before comparing against FROYO.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
			detector = new CupcakeScaleDetector(getContext());
		}else{
			detector = new FroyoScaleDetector(getContext());
		}
		detector.listener = scaleListener;
		scaleDetector = detector;

		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		}else{
			// The extra true argument tells the gesture detector to ignore multitouch events.
			gestureDetector = new GestureDetector(getContext(), gestureListener,
					null, true);
		}

		baseScale = 1.0F;
		zoomDirection = 1;
	}

	@Override
	protected final void onScaleChanged(float scale) {
		super.onScaleChanged(scale);
		// During a pinch baseScale keeps the scale from before the pinch began.
		if (!scaleDetector.isInProgress())
			baseScale = scale;
	}

	@Override
	public final void setImage(ImageItem item, boolean reset) {
		super.setImage(item, reset);
		// Each double-tap step is a third of the maximum zoom.
		doubleTapScale = (getMaxZoom() / 3.0F);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			touchHandled = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (getScale() < 1.0F) {
				zoomTo(1.0F, 50.0F);
			}
			if (getScale() > getMaxZoom()) {
				zoomTo(getMaxZoom(), 500.0F);
			}
			break;
		default:
			break;
		}
		// Every event is reported as consumed.
		return true;
	}
}
