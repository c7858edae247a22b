/*
 * Pinch handler for TouchImageView that sets the shared mode to ZOOM when a pinch starts. For each
 * scale step it updates the view's current zoom and recomputes the translation limits. It then
 * scales the matrix around the fingers and moves the image back inside those limits.
 * TouchListener's drag clamping then relies on the zoom and limits stored here.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView, between its minimum and maximum zoom (a maximum below the minimum
 * turns zooming off). Afterwards the image is kept within the borders the zoom gives.
 */
final class TouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final TouchImageView view;

	TouchScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Setting ZOOM stops TouchListener from treating the pinch's moves as a drag.
		view.m_mode = TouchListener.ZOOM;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float oldZoom = view.m_currentZoom;
		// Clamped zoom, e.g. current 2 with step factor 1.5 would give 3, and a maximum of 2.5
		// caps it; the matrix is then scaled by 2.5 / 2 = 1.25, so it always matches the clamped
		// zoom.
		float zoom = Math.max(view.m_minZoom, Math.min(oldZoom * detector.getScaleFactor(), view.m_maxZoom));
		float factor = zoom / oldZoom;
		view.m_currentZoom = zoom;
		// How far the scaled content overhangs the view, e.g. width 400, zoom 2 and offset 50 give
		// 800 − 400 − 200 = 200, so translation may run from -200 to 0; a negative value means the
		// content is narrower than the view.
		view.m_minTranslateX = view.m_viewWidth * zoom - view.m_viewWidth - (2 * view.m_offsetX) * zoom;
		view.m_minTranslateY = view.m_viewHeight * zoom - view.m_viewHeight - (2 * view.m_offsetY) * zoom;
		view.m_matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		// The matrix's values are read after the scale so that fix works on the translation the
		// scale produced.
		view.m_matrix.getValues(view.m_matrixValues);
		view.m_matrix.postTranslate(
				fix(view.m_matrixValues[Matrix.MTRANS_X], view.m_minTranslateX),
				fix(view.m_matrixValues[Matrix.MTRANS_Y], view.m_minTranslateY));
		view.setImageMatrix(view.m_matrix);
		return true;
	}

	/**
	 * The move that brings the translation back between -minTranslate and 0, or centres the image
	 * when it is smaller than the view (minTranslate below 0).
	 */
	private static float fix(float translate, float minTranslate) {
		if (minTranslate < 0) {
			// Centres the content in the free space, e.g. minTranslate -100 and translate 10 give
			// a move of 40, leaving the image 50 px in, half the gap.
			return -minTranslate / 2 - translate;
		}
		if (translate > 0) {
			return -translate;
		}
		// Beyond the far limit, e.g. translate -230 with minTranslate 200 gives a move of 30,
		// ending at -200.
		if (translate < -minTranslate) {
			return -(translate + minTranslate);
		}
		return 0;
	}
}
