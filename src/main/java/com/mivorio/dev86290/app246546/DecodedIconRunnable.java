package com.mivorio.dev86290.app246546;

import android.graphics.drawable.Drawable;

/**
 * Delivers the freshly decoded drawable directly, without reading the cache again.
 */
final class DecodedIconRunnable implements Runnable {
	final IconRequest request;
	final Drawable drawable;
	final IconLoaderRunnable loaderRunnable;

	DecodedIconRunnable(final IconLoaderRunnable loaderRunnable, final IconRequest r, final Drawable d) {
		super();
		this.loaderRunnable = loaderRunnable;
		request = r;
		drawable = d;
	}

	@Override
	public void run() {
		if(request.callback != null) {
			request.callback.onDrawableLoaded(this.drawable);
		}
	}
}
