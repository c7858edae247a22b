/*
 * Int-keyed drawable storage that the icon loader checks before decoding and fills after decoding.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCache {
	public abstract boolean containsDrawable(final int drawableId);
	public abstract void putDrawable(final int drawableId, final Drawable drawable);
	public abstract Drawable getDrawable(final int drawableId);
}
