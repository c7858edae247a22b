/*
 * Sets a loaded drawable on an ImageView only while the view still carries the expected Integer
 * tag, then clears the tag. A reused view whose tag has changed keeps its current image.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableCallback implements DrawableCallback {
	private final SoftReference viewRef;
	private final int expectedTag;

	public ImageViewDrawableCallback(final ImageView view, final int tag) {
		viewRef = new SoftReference<ImageView>(view);
		expectedTag = tag;
	}

	@Override
	public void onDrawableLoaded(final Drawable drawable) {
		final ImageView view = (ImageView) viewRef.get();
		if(null != view) {
			final Object value = view.getTag();
			if((value != null) && (value instanceof Integer)) {
				final Integer tagValue = (Integer) value;
				// The Integer unboxes for this comparison, so tag 5 matches expectedTag 5.
				if(tagValue == expectedTag) {
					view.setTag(null);
					view.setImageDrawable(drawable);
				}
			}
		}
	}
}
