/*
 * AsyncTask run with one URL: on a worker thread a MediaMetadataRetriever reads the title, artist,
 * album and year tags and TrackMetadataBuilder assembles them. On the main thread the result goes
 * to the listener unless the task was cancelled. Every failure yields TrackMetadata.none().
 */
package com.mivorio.dev86290.app246546;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads tag metadata from a remote URL on a background thread.
 */
public final class StreamInfoTask extends AsyncTask<String, Integer, TrackMetadata> implements CancellableFuture {

	private MetadataListener listener;

	public StreamInfoTask(final MetadataListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * TrackMetadata.none() when the URL cannot be read.
	 */
	@Override
	protected TrackMetadata doInBackground(final String... urls) {
		// A new retriever is made for each run, and the finally below releases it on every path,
		// including the successful return.
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// A null URL goes straight to none() without touching the retriever.
		if(null != urls[0]) {
			try {
				// The header-map form of setDataSource is the one that accepts a remote URL; no
				// extra headers are sent.
				retriever.setDataSource(urls[0], new HashMap<String, String>());
				return new TrackMetadataBuilder()
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
							? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.url(urls[0])
					.build();
			} catch(RuntimeException re) {
				// A URL that cannot be opened or read throws here and falls through to none().
				re.printStackTrace();
			} finally {
				try {
					retriever.release();
				} catch(Exception e) {
					// A failure to release is only printed, so it never replaces the value already
					// being returned.
					e.printStackTrace();
				}
			}
		}

		return TrackMetadata.none();
	}

	@Override
	protected void onPostExecute(final TrackMetadata result)
	{
		// Results of a cancelled task are discarded.
		if((!isCancelled()) && (null != listener)) {
			listener.onMetadataLoaded(result);
		}
	}

	@Override
	protected void onCancelled() {
	    listener = null;
	}
}
