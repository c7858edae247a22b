/*
 * Wraps an optional Bitmap; width and height read 0 when there is none, so callers can size things
 * without a null check.
 */
package com.mivorio.dev86290.app246546;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouchBase displays; a null bitmap clears the view.
 */
public class ImageItem {
    private final Bitmap bitmap;

    public ImageItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
