/*
 * Posted to the loader's handler after an icon is decoded on the worker thread, so the callback
 * gets the new drawable on the handler's thread. A null callback is ignored.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.drawable.Drawable;

final class DecodedIconRunnable implements Runnable {
	final IconRequest request;
	final Drawable drawable;
	final IconLoaderRunnable loaderRunnable;

	DecodedIconRunnable(final IconLoaderRunnable loaderRunnable, final IconRequest request, final Drawable drawable) {
		super();
		this.loaderRunnable = loaderRunnable;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		if(request.callback != null) {
			request.callback.onDrawableLoaded(this.drawable);
		}
	}
}
