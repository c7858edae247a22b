/*
 * Adds image loading to FeedAdapter's binding through Volley's NetworkImageView. The loader is a
 * static field shared by every instance and set through setImageLoader.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A FeedAdapter that also loads each item's thumbnail (or its photo when the feed has no thumbnail)
 * into the layout's image view, through the one ImageLoader set for the class.
 */
public class PhotoFeedAdapter extends FeedAdapter {
	private static ImageLoader imageLoader;

	public PhotoFeedAdapter(Context context, Cursor c, int layout) {
		super(context, c, layout);
	}

	public static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.feed_entry_image);
		if (imageView != null) {
			String url = cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_THUMBNAIL_URL));
			// Only a null thumbnail URL falls back to the photo URL column, and the cursor needs
			// both columns.
			if (url == null) {
				url = cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_PHOTO_URL));
			}
			imageView.setImageUrl(url, imageLoader);
		}
	}
}
