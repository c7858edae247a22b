/*
 * Shows one feed item's photo full screen, with its title and plain-text description in a text
 * view that can be shown or hidden. onCreate reads the title, description and photo URL from the
 * launching intent and starts a Volley ImageLoader request with the shared BitmapLruCache; the
 * activity itself is the listener. onResponse keeps the decoded bitmap in photo, which the
 * wallpaper action needs. The download action hands the URL to the FileDownloader service. The
 * request queue is created only when there is a URL and is stopped in onDestroy.
 */
package com.mivorio.dev86290.app246546;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows one feed item's photo in an ImageViewTouch (zoom and pan). The PHOTO_WALLPAPER,
 * PHOTO_DOWNLOAD and PHOTO_TEXT extras switch on the menu's set-as-wallpaper, download and
 * show-text actions.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener {
	private ImageViewTouch photoView;
	private TextView textView;
	private RequestQueue requestQueue;
	/**
	 * Stays null until a non-null bitmap arrives, and after a failed load, so setWallpaper has to
	 * check it.
	 */
	private Bitmap photo;
	private String photoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_content);
		photoView = (ImageViewTouch) findViewById(R.id.photo_view);
		textView = (TextView) findViewById(R.id.photo_text);
		Intent intent = getIntent();
		String title = intent.getStringExtra(RSSActivityBase.EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		String description = intent.getStringExtra(RSSActivityBase.EXTRA_DESCRIPTION);
		// Title on its own line, then the description with HTML markup removed and trimmed; a
		// missing part adds nothing, e.g. title "Sunset" and description "<p>Beach</p>" give
		// "Sunset\nBeach".
		textView.setText((title == null ? "" : title + "\n")
				+ (description == null ? "" : Html.fromHtml(description).toString().trim()));
		photoUrl = intent.getStringExtra(RSSActivityBase.EXTRA_PHOTO_URL);
		if (photoUrl != null) {
			// Made only when there is a URL to load, which is why onDestroy checks for null before
			// stopping it.
			requestQueue = Volley.newRequestQueue(this);
			new ImageLoader(requestQueue, BitmapLruCache.getInstance()).get(photoUrl, this);
		}
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			// Stopping the queue halts its dispatchers, so queued requests do not run after the
			// activity has gone.
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// ImageLoader can call back first with a null bitmap while the image is still loading and
		// again once it arrives, so only a real bitmap replaces the view's image.
		if (response.getBitmap() != null) {
			photo = response.getBitmap();
			photoView.setImage(new ImageItem(photo), true);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(this, R.string.photo_load_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_content_menu, menu);
		Intent intent = getIntent();
		// Each extra defaults to false, so a caller that sets none of them gets a menu with all
		// three items hidden.
		menu.findItem(R.id.photo_wallpaper).setVisible(intent.getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.photo_download).setVisible(intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
		menu.findItem(R.id.photo_text).setVisible(intent.getBooleanExtra("PHOTO_TEXT", false));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.photo_wallpaper) {
			setWallpaper();
		} else if (id == R.id.photo_download) {
			download();
		} else if (id == R.id.photo_text) {
			// Toggles between VISIBLE and GONE; GONE also frees the space the text takes up.
			textView.setVisibility(textView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else {
			// Items this screen does not handle, such as home, go to the superclass, which reports
			// whether it consumed them.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setWallpaper() {
		// Covers both a photo that is still loading and one that failed to load.
		if (photo == null) {
			Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			WallpaperManager.getInstance(this).setBitmap(photo);
			Toast.makeText(this, R.string.photo_wallpaper_set, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.photo_wallpaper_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** The FileDownloader service saves the photo into the public Pictures folder. */
	private void download() {
		// Without a URL there is nothing to fetch, so the service is not started.
		if (photoUrl == null) {
			return;
		}
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result is ignored; the folder usually exists already.
		folder.mkdirs();
		ArrayList<String> unacceptable = new ArrayList<String>();
		unacceptable.add("text/html");
		Intent download = new Intent(this, FileDownloader.class);
		download.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", photoUrl);
		download.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", folder.getAbsolutePath());
		download.putExtra("com.mivorio.dev86290.app246546.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
		startService(download);
		Toast.makeText(this, R.string.photo_downloading, Toast.LENGTH_SHORT).show();
	}
}
