/*
 * Posted to the loader's handler when a requested icon is already cached. It reads the drawable
 * from the cache again on that thread and passes it to the request's callback, skipping a null
 * callback or drawable.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.drawable.Drawable;

final class CachedIconRunnable implements Runnable {
	final IconRequest request;
	final IconLoaderRunnable loaderRunnable;

	CachedIconRunnable(final IconLoaderRunnable loaderRunnable, final IconRequest request) {
		super();
		this.loaderRunnable = loaderRunnable;
		this.request = request;
	}

	@Override
	public void run() {
		if(request.callback != null) {
			Drawable drawable = loaderRunnable.loader.cache.getDrawable(request.iconId);
			if(null != drawable) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
