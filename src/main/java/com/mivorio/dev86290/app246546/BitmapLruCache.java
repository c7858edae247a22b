package com.mivorio.dev86290.app246546;

import android.graphics.Bitmap;

/**
 * Bitmap memory cache used with Volley.
 */
public class BitmapLruCache extends android.support.v4.util.LruCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private static BitmapLruCache instance = null;

    /**
     * For example, a 64 MB heap gives 65536 / 4 = 16384 KB.
     */
    private BitmapLruCache() {
        // cache size in KB: a quarter of the maximum heap
        this((int) (Runtime.getRuntime().maxMemory() / 1024) / 4);
    }

    private BitmapLruCache(final int maxSize) {
        super(maxSize);
    }

    /**
     * Sizes are truncated, so a bitmap under 1 KB counts as 0.
     */
    @Override
    protected final int sizeOf(final Object key, final Object value) {
        final Bitmap bitmap = (Bitmap) value;
        // take KB consumed by the bitmap, which is the row bytes * height / 1024
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    /**
     * An image with either side of at least 2048 px is scaled to exactly 1024 x 1024, without
     * keeping its aspect ratio. Null or smaller images are returned unchanged, and so is the
     * original if scaling yields null.
     */
    public static Bitmap scaleBitmapIfNeeded(final Bitmap image) {
        int maxDimensionPixels = 2048;
        int sizePixels = 1024;
        if ((null == image) ||
                ((image.getHeight() < maxDimensionPixels) && (image.getWidth() < maxDimensionPixels))) {
            return image;
        }
        // we need to resize the bitmap
        Bitmap sizedBitmap = Bitmap.createScaledBitmap(image, sizePixels, sizePixels, true/*filter*/);
        if (null == sizedBitmap) {
            return image;
        }
        return sizedBitmap;
    }

    public static BitmapLruCache getInstance() {
        // The instance is created lazily on the first call.
        if (null == instance) {
            // only synchronize while the cache has not been created yet
            synchronized (BitmapLruCache.class) {
                // but should another thread get here before us, we double-check
                if (null == instance) {
                    instance = new BitmapLruCache();
                }
            }
        }
        return instance;
    }

    @Override
    public final Bitmap getBitmap(final String key) {
        return (Bitmap) get(key);
    }

    /**
     * A null bitmap is not stored.
     */
    @Override
    public final void putBitmap(final String key, final Bitmap bitmap) {
        final Bitmap toCache = scaleBitmapIfNeeded(bitmap);
        if (null != toCache) {
            put(key, scaleBitmapIfNeeded(toCache));
        }
    }


}
