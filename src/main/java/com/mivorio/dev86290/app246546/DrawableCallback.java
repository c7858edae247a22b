/*
 * Receives a loaded drawable; the icon runnables call it on the loader's handler thread.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCallback {
	public abstract void onDrawableLoaded(final Drawable value);
}
