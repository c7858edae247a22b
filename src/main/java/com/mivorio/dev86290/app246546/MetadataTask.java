/*
 * Reads tag metadata from an asset file descriptor on an AsyncTask worker and gives a
 * TrackMetadata to its listener on the main thread. A null descriptor or a runtime failure yields
 * TrackMetadata.empty() rather than an exception.
 */
package com.mivorio.dev86290.app246546;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata> implements CancellableFuture {

	private MetadataListener listener;

	public MetadataTask(final MetadataListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(final AssetFileDescriptor... fds) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only the first descriptor is read.
		if(null != fds[0]) {
			try {
				final AssetFileDescriptor file = fds[0];
				// Offset and length confine reading to this asset's region of the underlying file.
				retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				return new TrackMetadataBuilder()
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) 
							? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
			} catch(IllegalArgumentException iae) {
				iae.printStackTrace();
			} catch(RuntimeException re) {
				re.printStackTrace();
			} finally {
				// The finally block releases the retriever on every path, including the return of
				// built metadata.
				try {
					retriever.release();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}

		return TrackMetadata.empty();
	}

	@Override
	protected void onPostExecute(final TrackMetadata result)
	{
		// A cancelled task delivers nothing, even if the background work finished.
		if((!isCancelled()) && (null != listener)) {
			listener.onMetadataLoaded(result);
		}
	}

	@Override
	protected void onCancelled() {
	    // Drops the listener reference on cancel.
	    listener = null;
	}
}
