/*
 * Base activity for RSS feed screens: subclasses supply the feed URL, title, adapter and detail
 * activity, and this class runs loading and item clicks. loadFeed starts a FeedTask, which fetches
 * and parses the feed on a background thread, stores it in or loads it from FeedCache when caching
 * is on, and returns a MatrixCursor with COLUMNS. onFeedLoaded accepts only the result of the
 * latest task, makes it feedCursor and closes the old one. openItem and handleItemLongClick read
 * rows of that cursor by position, and every cursor that reaches the activity is closed by it.
 */
package com.mivorio.dev86290.app246546;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen that shows an RSS feed: onCreate fetches the feed at getFeedUrl() off the main thread,
 * parses its items and hands them as a cursor to createAdapter, then to setFeedAdapter. With caching
 * on, the items are kept in a database, and a fetch that fails shows the items kept before.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_DATE = "pub_date";
	public static final String COLUMN_PHOTO_URL = "photo_url";
	public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
	/**
	 * Column order is the row layout everywhere: parseFeed fills rows by index 0 to 6,
	 * FeedCache.store copies indexes 1 to 6 under these names, and load queries these names as
	 * table columns, so each must match a column of the items table.
	 */
	static final String[] COLUMNS = { "_id", COLUMN_TITLE, COLUMN_LINK, COLUMN_DESCRIPTION, COLUMN_DATE,
			COLUMN_PHOTO_URL, COLUMN_THUMBNAIL_URL };

	public static final String EXTRA_TITLE = "RSS_TITLE";
	public static final String EXTRA_LINK = "RSS_LINK";
	public static final String EXTRA_DESCRIPTION = "RSS_DESCRIPTION";
	public static final String EXTRA_DATE = "RSS_DATE";
	public static final String EXTRA_PHOTO_URL = "RSS_PHOTO_URL";

	private Cursor feedCursor;
	private FeedTask feedTask;

	protected abstract DisplayMode getDisplayMode();

	protected abstract FeedAdapter createAdapter(Cursor c);

	protected abstract void addPhotoExtras(Intent detailsIntent);

	protected abstract void setFeedAdapter(FeedAdapter adapter);

	protected abstract boolean isCachingEnabled();

	protected abstract boolean isGridMode();

	protected abstract String getFeedUrl();

	protected abstract int getItemLayout();

	protected abstract ListView getListView();

	protected abstract String getFeedTitle();

	protected abstract void onLoadStart();

	protected abstract void onLoadEnd();

	protected abstract Class getDetailActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getFeedTitle());
		loadFeed();
	}

	@Override
	protected void onDestroy() {
		if (feedTask != null) {
			// Cancelling with false lets a running fetch finish; its cursor then goes to
			// onCancelled, which closes it, and not to onFeedLoaded.
			feedTask.cancel(false);
		}
		if (feedCursor != null) {
			feedCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.rss_refresh) {
			loadFeed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void loadFeed() {
		// The earlier task is cancelled so its result is not shown; onFeedLoaded also drops any
		// result whose task is no longer feedTask.
		if (feedTask != null) {
			feedTask.cancel(false);
		}
		onLoadStart();
		// The task gets the application context, which it uses to open the cache database.
		feedTask = new FeedTask(getApplicationContext(), getFeedUrl(), isCachingEnabled());
		feedTask.execute();
	}

	final void onFeedLoaded(FeedTask task, Cursor cursor) {
		// A stale result, or one arriving while the activity finishes, is closed here, since no
		// other code holds it.
		if (task != feedTask || isFinishing()) {
			cursor.close();
			return;
		}
		feedTask = null;
		Cursor old = feedCursor;
		feedCursor = cursor;
		// The new adapter is set before the old cursor is closed, so the list never holds a closed
		// cursor.
		setFeedAdapter(createAdapter(cursor));
		if (old != null) {
			old.close();
		}
		// A failed fetch still arrives here with cached or empty rows, so the toast comes on top
		// of whatever the list now shows.
		if (task.error != null) {
			Toast.makeText(this, getString(R.string.rss_load_failed, task.error), Toast.LENGTH_LONG).show();
		}
		onLoadEnd();
	}

	private boolean moveTo(int position) {
		// False when there is no cursor yet or the position is outside it; column() is only called
		// after this returned true.
		return feedCursor != null && feedCursor.moveToPosition(position);
	}

	private String column(String name) {
		return feedCursor.getString(feedCursor.getColumnIndexOrThrow(name));
	}

	/** Opens the item in getDetailActivity(), with its fields and the subclass's photo extras. */
	protected void openItem(int position) {
		// Outside SHOW_RSS_CONTENT mode a tap does nothing here.
		if (!moveTo(position) || getDisplayMode() != DisplayMode.SHOW_RSS_CONTENT) {
			return;
		}
		Intent intent = new Intent(this, getDetailActivity());
		intent.putExtra(EXTRA_TITLE, column(COLUMN_TITLE));
		intent.putExtra(EXTRA_LINK, column(COLUMN_LINK));
		intent.putExtra(EXTRA_DESCRIPTION, column(COLUMN_DESCRIPTION));
		intent.putExtra(EXTRA_DATE, column(COLUMN_DATE));
		intent.putExtra(EXTRA_PHOTO_URL, column(COLUMN_PHOTO_URL));
		addPhotoExtras(intent);
		startActivity(intent);
	}

	/** A long press opens the item's web page. */
	protected void handleItemLongClick(int position) {
		if (moveTo(position) && !TextUtils.isEmpty(column(COLUMN_LINK))) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(column(COLUMN_LINK))));
		}
	}

	/**
	 * The items of an RSS 2.0 feed as rows of COLUMNS. The photo is the media:content, the
	 * thumbnail the media:thumbnail (the parser processes namespaces, so names come without prefix).
	 */
	static List<String[]> parseFeed(InputStream in) throws XmlPullParserException, IOException {
		List<String[]> items = new ArrayList<String[]>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		String[] item = null;
		// getName() is null for text events, but it is only used for start and end tags, which
		// always have a name.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				// Tags outside an item, such as the channel's own title and link, are skipped
				// because item is null there.
				if (name.equals("item")) {
					item = new String[COLUMNS.length];
					// _id is the item's position in this feed, so the first item gets "0" and the
					// second "1".
					item[0] = String.valueOf(items.size());
				} else if (item != null) {
					if (name.equals("title")) {
						// nextText reads the element's text and stops on its end tag, so the
						// loop's next() moves past it; fields an item lacks stay null in its row.
						item[1] = parser.nextText().trim();
					} else if (name.equals("link")) {
						item[2] = parser.nextText().trim();
					} else if (name.equals("description")) {
						item[3] = parser.nextText().trim();
					} else if (name.equals("pubDate")) {
						item[4] = parser.nextText().trim();
					} else if (name.equals("content")) {
						item[5] = parser.getAttributeValue(null, "url");
					} else if (name.equals("thumbnail")) {
						item[6] = parser.getAttributeValue(null, "url");
					}
				}
			} else if (event == XmlPullParser.END_TAG && name.equals("item") && item != null) {
				items.add(item);
				item = null;
			}
		}
		return items;
	}

	static List<String[]> fetchFeed(String feedUrl) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
		try {
			// Any status other than 200 fails the fetch, for example a 404 throws
			// IOException("HTTP 404").
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				return parseFeed(in);
			} finally {
				in.close();
			}
		} finally {
			// The connection is released even when parsing throws.
			connection.disconnect();
		}
	}

	/** Fetches and parses the feed; on failure the cached items (or none) are given, with the error. */
	final class FeedTask extends AsyncTask<Void, Void, Cursor> {
		private final Context context;
		private final String feedUrl;
		private final boolean caching;
		String error;

		FeedTask(Context context, String feedUrl, boolean caching) {
			this.context = context;
			this.feedUrl = feedUrl;
			this.caching = caching;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			List<String[]> items = null;
			try {
				items = fetchFeed(feedUrl);
			} catch (Exception e) {
				error = e.toString();
			}
			if (caching) {
				FeedCache cache = new FeedCache(context);
				try {
					// A successful fetch replaces the cached rows for this URL; a failed one falls
					// back to them. Without caching, a failure gives an empty cursor.
					if (items != null) {
						cache.store(feedUrl, items);
					} else {
						items = cache.load(feedUrl);
					}
				} finally {
					cache.close();
				}
			}
			// The cursor is made on the background thread and handed to the main thread, where
			// onFeedLoaded or onCancelled takes it over.
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			if (items != null) {
				for (String[] row : items) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			onFeedLoaded(this, cursor);
		}

		@Override
		protected void onCancelled(Cursor cursor) {
			// After a cancel AsyncTask calls this instead of onPostExecute, so the finished cursor
			// is closed here; the result may be null.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The items of each feed last loaded, in the order of the feed. */
	static final class FeedCache extends SQLiteOpenHelper {
		FeedCache(Context context) {
			super(context, "rss_feed_cache.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed TEXT, title TEXT, "
					+ "link TEXT, description TEXT, pub_date TEXT, photo_url TEXT, thumbnail_url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		void store(String feedUrl, List<String[]> items) {
			SQLiteDatabase db = getWritableDatabase();
			// The delete and the inserts share one transaction, so a failure part way keeps the
			// previous rows for this feed.
			db.beginTransaction();
			try {
				db.delete("items", "feed = ?", new String[] { feedUrl });
				for (String[] row : items) {
					ContentValues values = new ContentValues();
					values.put("feed", feedUrl);
					// Starts at 1: the parsed _id is not stored, and the table gives each row a
					// new AUTOINCREMENT id.
					for (int i = 1; i < COLUMNS.length; i++) {
						values.put(COLUMNS[i], row[i]);
					}
					db.insert("items", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		List<String[]> load(String feedUrl) {
			List<String[]> items = new ArrayList<String[]>();
			// Ordering by _id returns rows in insertion order, which is feed order; the _id values
			// returned are the table's ids, not the 0-based ones from parseFeed.
			Cursor c = getReadableDatabase().query("items", COLUMNS, "feed = ?", new String[] { feedUrl },
					null, null, "_id");
			try {
				while (c.moveToNext()) {
					String[] row = new String[COLUMNS.length];
					for (int i = 0; i < row.length; i++) {
						row[i] = c.getString(i);
					}
					items.add(row);
				}
			} finally {
				c.close();
			}
			return items;
		}
	}
}
