/*
 * Implements DrawableCache on a Picasso LruCache keyed by the id as a decimal string. It stores
 * bitmaps and wraps them in a new BitmapDrawable on each read. Reads need the weakly held
 * context's resources, so once the context is gone getDrawable returns null even for cached
 * bitmaps.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class PicassoDrawableCache implements DrawableCache {
	private WeakReference contextRef = null;
	private final LruCache cache;

	public PicassoDrawableCache(final Context context) {
		super();
		cache = new LruCache(context);

		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public Drawable getDrawable(final int drawableId) {
		Drawable drawable = null;

		Bitmap bitmap = cache.get(Integer.toString(drawableId));
		Resources res = null;
		Context context = null;
		if((null != contextRef) &&
			(null != (context = (Context) contextRef.get()))) {
			res = context.getResources();
		}
		if((null != bitmap) && (null != res)) {
			// Each read creates a fresh BitmapDrawable over the shared cached bitmap.
			drawable = new BitmapDrawable(res, bitmap);	
		}

		return drawable;
	}
	
	@Override
	public void putDrawable(final int drawableId, final Drawable drawable) {
		Bitmap bitmap = null;
		if(drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// A zero or negative intrinsic size becomes 1, so createBitmap always gets a positive
			// size; a color drawable, for example, is stored as a 1x1 bitmap.
			width = (width <= 0) ? 1 : width;
			height = (height <= 0) ? 1 : height;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		if(null != bitmap) {
			cache.set(Integer.toString(drawableId), bitmap);
		}
	}

	@Override
	public boolean containsDrawable(final int drawableId) {
		// True whenever a bitmap is stored, whether or not getDrawable can still build a drawable
		// from it.
		return null != cache.get(Integer.toString(drawableId));
	}
}
