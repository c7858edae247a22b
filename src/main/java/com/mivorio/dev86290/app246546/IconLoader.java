package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the context and the icon TypedArray weakly. If the array is collected, the loader obtains
 * it again through reload.
 */
public final class IconLoader {
	final Handler handler = new Handler();
	final DrawableCache cache;
	final ArrayList queue;
	final IconLoaderRunnable loaderRunnable = new IconLoaderRunnable(this);
	WeakReference contextRef = null;
	WeakReference arrayRef = null;
	private int arrayId = 0;

	/**
	 * The context must be non-null, since getResources is called on it.
	 */
	IconLoader(final DrawableCache cache, final Context context) {
		super();
		this.cache = cache;
		queue = new ArrayList();

		arrayId = R.array.activity_icons;
		contextRef = new WeakReference<Context>(context);
		Resources res = context.getResources();
		if(null != res) {
			arrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(R.array.activity_icons));
		}
	}

	Thread loaderThread = new Thread(this.loaderRunnable);

	/**
	 * Queues the icon at iconId in activity_icons; callback (may be null) gets it on the handler's
	 * thread. A thread is started when the queue was empty, since a draining thread only stops
	 * once it finds the queue empty.
	 */
	public void loadDrawable(final int iconId, final DrawableCallback callback) {
		final IconRequest request = new IconRequest(this);
		request.iconId = iconId;
		request.callback = callback;
		synchronized(loaderRunnable) {
			final boolean idle = queue.isEmpty();
			queue.add(request);
			if(idle) {
				if(loaderThread.getState() != Thread.State.NEW) {
					loaderThread = new Thread(loaderRunnable);
				}
				loaderThread.start();
			}
		}
	}

	/**
	 * A recycled TypedArray must not be read again. Callers should reload before use.
	 */
	public void recycle() {
		if(arrayRef != null) {
			TypedArray array = (TypedArray) arrayRef.get();
			if(null != array) {
				array.recycle();
			}
		}
	}

	/**
	 * Recycles the old array before obtaining a fresh one for the same remembered array id.
	 */
	public void reload(final Resources res) {
		recycle();
		if(null != res) {
			arrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(arrayId));
		}
	}
}
