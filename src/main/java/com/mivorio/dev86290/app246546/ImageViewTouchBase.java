/*
 * Draws its bitmap through ImageView's MATRIX scale type, always showing baseMatrix followed by
 * suppMatrix. The base fit and max zoom are recomputed when the image is set or the view lays out.
 * Zooms and pans change only suppMatrix, then call center to pull the image back within bounds.
 * Work that needs the view's size waits for the next layout in a single pending runnable, and
 * animated zooms step on the main-thread handler.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows an ImageItem through a matrix: the base matrix fits and centres the image in
 * the view, the supplementary matrix holds the user's zoom (getScale, 1.0 = fitted) and pan.
 */
public abstract class ImageViewTouchBase extends ImageView {
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	/**
	 * One reused instance: every getImageViewMatrix call overwrites and returns it.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected final Handler handler = new Handler();
	protected ImageItem imageItem = new ImageItem(null);
	protected float maxZoom = 1.0F;
	/**
	 * Holds at most one deferred setImage; a second call before layout replaces the first.
	 */
	private Runnable onLayoutRunnable;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = onLayoutRunnable;
		if (r != null) {
			// Cleared before running, so a pending call runs once. Without one, a layout refits
			// the current image to the new size and keeps the user's zoom and pan.
			onLayoutRunnable = null;
			r.run();
		} else if (imageItem.getBitmap() != null) {
			getProperBaseMatrix(imageItem, baseMatrix);
			setImageMatrix(getImageViewMatrix());
			maxZoom = computeMaxZoom();
		}
	}

	/**
	 * Shows the item; reset drops the zoom and pan. Before the view has a size the call is repeated
	 * on the first layout.
	 */
	public void setImage(final ImageItem item, final boolean reset) {
		// Both the fit and the max zoom divide by the view's size, so the call is parked until
		// onLayout.
		if (getWidth() <= 0) {
			onLayoutRunnable = new Runnable() {
				public void run() {
					setImage(item, reset);
				}
			};
			return;
		}
		imageItem = item;
		if (item.getBitmap() != null) {
			getProperBaseMatrix(item, baseMatrix);
			setImageBitmap(item.getBitmap());
		} else {
			baseMatrix.reset();
			setImageBitmap(null);
		}
		if (reset) {
			suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		maxZoom = computeMaxZoom();
	}

	/** Up to four times the image's own pixels on screen, and never below 1. */
	private float computeMaxZoom() {
		if (imageItem.getBitmap() == null) {
			return 1.0F;
		}
		float fw = (float) imageItem.getWidth() / getWidth();
		float fh = (float) imageItem.getHeight() / getHeight();
		// e.g. a 2000x1000 bitmap in a 500x500 view gives max(4, 2) * 4 = 16.
		return Math.max(1.0F, Math.max(fw, fh) * 4);
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Reading only the x scale is enough because every scale applied to suppMatrix is uniform.
		return matrixValues[Matrix.MSCALE_X];
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	private void getProperBaseMatrix(ImageItem item, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = item.getWidth();
		float h = item.getHeight();
		// The smaller ratio fits the whole image: 2000x1000 into 500x500 gives scale 0.25, a
		// 250-pixel height and a 125-pixel offset down.
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	/** Called after every zoom step with the new scale. */
	protected void onScaleChanged(float scale) {
	}

	/**
	 * Keeps the image inside the view: a side smaller than the view is centred, a larger one may
	 * not leave a gap at either edge.
	 */
	protected void center() {
		if (imageItem.getBitmap() == null) {
			return;
		}
		RectF rect = new RectF(0, 0, imageItem.getWidth(), imageItem.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (rect.height() < viewHeight) {
			// e.g. a 300-pixel-high image at top 50 in a 500-pixel view moves by (500 - 300) / 2 -
			// 50 = 50.
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// The target scale is absolute, so it becomes a factor over the current scale before
		// post-scaling about the point.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center();
		onScaleChanged(getScale());
	}

	/** Zooms about the point, eased out over durationMs. */
	protected void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		final float oldScale = getScale();
		// Captured once, so each frame interpolates from the starting scale rather than from the
		// previous frame.
		final float deltaScale = scale - oldScale;
		handler.post(new Runnable() {
			public void run() {
				// Clamped to durationMs so the last frame uses the full duration; frames repeat
				// every 10 ms until then.
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + Easing.easeOutCubic(currentMs, deltaScale, durationMs), centerX, centerY);
				if (currentMs < durationMs) {
					handler.postDelayed(this, 10);
				}
			}
		});
	}

	/** Zooms about the view's centre. */
	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F, durationMs);
	}

	/** Moves the image by the distance, within the borders center() keeps. */
	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		center();
	}
}
