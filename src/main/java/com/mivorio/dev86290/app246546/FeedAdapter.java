/*
 * Binds cursor rows holding RSSActivityBase's title and description columns, each row inflated
 * from the given layout id. The flags value 0 passed to the superclass turns off automatic requery
 * and content observing.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Shows the feed items of RSSActivityBase's cursor, one layout per item; the title and description
 * go into the layout's views of those ids, where it has them.
 */
public class FeedAdapter extends ResourceCursorAdapter {

	public FeedAdapter(Context context, Cursor c, int layout) {
		super(context, layout, c, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// getColumnIndexOrThrow fails when the cursor lacks the column, even if the layout has no
		// title view.
		String title = cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_TITLE));
		TextView titleView = (TextView) view.findViewById(R.id.feed_entry_title);
		if (titleView != null) {
			titleView.setText(title);
		}
		TextView descriptionView = (TextView) view.findViewById(R.id.feed_entry_description);
		if (descriptionView != null) {
			String description = cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_DESCRIPTION));
			// HTML in the description is rendered to plain text and trimmed of leftover
			// whitespace; a null description shows as empty.
			descriptionView.setText(description == null ? "" : Html.fromHtml(description).toString().trim());
		}
		view.setContentDescription(title);
	}
}
