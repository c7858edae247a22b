/*
 * Worker body for IconLoader. It drains the loader's queue on a background thread, serves cached
 * icons and decodes the rest from the loader's typed array. Each result reaches the callback
 * through a runnable posted to the loader's handler.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable {
	final IconLoader loader;

	IconLoaderRunnable(final IconLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
	public void run() {
		// loadDrawable takes this same lock, so it waits out the whole drain and sees an empty
		// queue only after this loop has ended.
		synchronized(this) {
			while(loader.queue.size() > 0) {
				final IconRequest request = (IconRequest) loader.queue.remove(0);

				if(null != request) {
					if(loader.cache.containsDrawable(request.iconId) &&
						(loader.cache.getDrawable(request.iconId) != null)) {
						loader.handler.post(new CachedIconRunnable(this, request));
						continue;
					}
	
					Context context = null;
			    	if(null != loader.contextRef) {
			    		context = (Context) loader.contextRef.get();
			    	}

					TypedArray array = null;
					if(null != loader.arrayRef) {
						array = (TypedArray) loader.arrayRef.get();
					}
	
					// The weakly held array may have been collected, so it is fetched again from
					// the context's resources.
					if((null == array) && (null != context)) {
						loader.reload(context.getResources());
						if(null != loader.arrayRef) {
							array = (TypedArray) loader.arrayRef.get();
						}
					}
	
					// A missing context or array, or an out-of-range id, drops the request with no
					// callback. For example, id 20 against a 16-entry array is skipped.
					if((null == context) || (null == array) ||
						(null == request) || (request.iconId < 0) ||
						(request.iconId >= 16777215) || (request.iconId >= array.length())) {
						continue;
					}
	
					try {
						Drawable drawable = array.getDrawable(request.iconId);
						if(null != drawable) {
							loader.cache.putDrawable(request.iconId, drawable);
							loader.handler.post(new DecodedIconRunnable(this, request, drawable));
						}
					} catch(Resources.NotFoundException e) {
						// Do nothing
					}
				}
			}
		}
	}
}
