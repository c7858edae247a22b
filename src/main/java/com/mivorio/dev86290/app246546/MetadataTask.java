package com.mivorio.dev86290.app246546;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads tag metadata from an asset descriptor on a background thread.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata> implements CancellableFuture {

	private MetadataListener listener;

	public MetadataTask(final MetadataListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(final AssetFileDescriptor... fds) {
		final MediaMetadataRetriever r = new MediaMetadataRetriever();
		if(null != fds[0]) {
			try {
				final AssetFileDescriptor file = fds[0];
				r.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				return new TrackMetadataBuilder()
					.title(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist((r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) 
							? r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : r.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
			} catch(IllegalArgumentException iae) {
				iae.printStackTrace();
			} catch(RuntimeException re) {
				re.printStackTrace();
			} finally {
				// Runs even after the successful return, so the retriever is always released.
				try {
					r.release();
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
