/*
 * Touch handler for TouchImageView that shares the view's fields with TouchScaleListener. Every
 * event goes first to the view's scale detector, whose begin callback sets the mode to ZOOM; the
 * switch below then handles only dragging and clicks. Moves are clamped by limit and applied to
 * the view's matrix, which is pushed to the view after every event.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags TouchImageView's image within its borders; pinches go to its scale detector first. A touch
 * that moves less than CLICK pixels is a click.
 */
final class TouchListener implements View.OnTouchListener {
	/**
	 * Modes stored in the view's m_mode; TouchScaleListener sets ZOOM, and a move is applied only
	 * in DRAG.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private static final int CLICK = 3;

	private final TouchImageView view;

	TouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs before the switch, so a pinch that starts on this event has already set ZOOM and
		// the move below is not treated as a drag.
		view.m_scaleDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.m_last.set(curr);
			// m_start keeps the touch-down point for the click test, while m_last follows each
			// move.
			view.m_start.set(curr);
			view.m_mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.m_mode == DRAG) {
				view.m_matrix.getValues(view.m_matrixValues);
				float deltaX = limit(curr.x - view.m_last.x, view.m_matrixValues[Matrix.MTRANS_X],
						view.m_contentWidth, view.m_viewWidth, view.m_minTranslateX);
				float deltaY = limit(curr.y - view.m_last.y, view.m_matrixValues[Matrix.MTRANS_Y],
						view.m_contentHeight, view.m_viewHeight, view.m_minTranslateY);
				view.m_matrix.postTranslate(deltaX, deltaY);
				// Only the finger's latest step is applied each time, so m_last moves on after
				// every move.
				view.m_last.set(curr);
			}
			break;
		case MotionEvent.ACTION_UP:
			view.m_mode = NONE;
			// Both axes must move less than 3 pixels: a lift 2 px right and 1 px down is a click,
			// while 3 px on either axis is not.
			if (Math.abs(curr.x - view.m_start.x) < CLICK && Math.abs(curr.y - view.m_start.y) < CLICK) {
				view.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger of a pinch ends the gesture; the finger left down does not start
			// dragging until a new touch-down.
			view.m_mode = NONE;
			break;
		default:
			break;
		}
		// Pushed on every event, including clicks and scale steps.
		view.setImageMatrix(view.m_matrix);
		view.invalidate();
		return true;
	}

	/**
	 * The part of delta that keeps the translation between -minTranslate and 0; content that is
	 * narrower than the view at the current zoom does not move.
	 */
	private float limit(float delta, float translate, float content, float viewSize, float minTranslate) {
		// Rounded scaled content narrower than the view cannot move on that axis; e.g. 300 px
		// content at zoom 1.2 is 360 px, which in a 400 px view gives 0.
		if (Math.round(content * view.m_currentZoom) < viewSize) {
			return 0;
		}
		// E.g. translate -50 and delta 80 would reach +30, so only 50 is allowed and the image
		// stops at 0.
		if (translate + delta > 0) {
			return -translate;
		}
		// E.g. minTranslate 200, translate -180 and delta -40 would reach -220, so only -20 is
		// allowed and the image stops at -200.
		if (translate + delta < -minTranslate) {
			return -(translate + minTranslate);
		}
		return delta;
	}
}
