/*
 * Shows file-downloader progress, cancellation and errors on the episode activity, ignoring
 * broadcasts whose FROM_URI is empty or differs from the current track's URL. Progress updates the
 * status line and the activity's shared downloadProgress bar, hiding the bar once the download
 * completes. Cancel and error also hide the bar, and all three branches refresh the download menu
 * items.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4011_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Owning activity, whose status line, progress bar and menus are updated.
	 */
	final Podcast4011_Episode activity;
	
	public Podcast4011_Episode$FileDownloaderReceiver(Podcast4011_Episode activity) {
		this.activity = activity;
	}   
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
				long progress = intent.getLongExtra("com.mivorio.dev86290.app246546.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev86290.app246546.extra.TOTAL_BYTES", 0);
				// A total of 0 means the size is unknown, so only the bytes received so far are
				// shown and the bar is left untouched.
				if (total > 0) {
					activity.setStatusMessage("Downloading " + FormatUtils.formatProgress(progress, total, activity.getString(R.string.progress_size_format_string)));
				
						// Both byte counts go through the same toProgressValue conversion, so max
						// and progress share one int scale.
						int progressValue = FormatUtils.toProgressValue(progress);
						int totalValue = FormatUtils.toProgressValue(total);
						
					if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					if (activity.downloadProgress != null) {
						// Max is set before progress because ProgressBar clamps progress to the
						// current max.
						activity.downloadProgress.setMax(totalValue);
						activity.downloadProgress.setProgress(progressValue);
						// When progress reaches total the bar is hidden; for example 5 MB of 5 MB
						// gives equal values and hides it, 2 MB of 5 MB keeps it visible.
						activity.downloadProgress.setVisibility(progressValue < totalValue ? View.VISIBLE : View.GONE);
					}					
				} else {
					activity.setStatusMessage("Downloading " + FormatUtils.formatSize(progress, "%.1f %s"));
				}
				
				activity.updateDownloadMenuItems();
			}
        } else if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
        		activity.updateStatusText(CacheStatus.CANCELLED);

				if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if (activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
        		
        		activity.updateDownloadMenuItems();
        	}
        } else if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.ERROR".equals(action)) {
        	String url = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE");
				// A non-empty error text is shown after "Error: "; otherwise the generic ERROR
				// label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.setStatusMessage("Error: " + errorMessage);
				} else {
					activity.updateStatusText(CacheStatus.ERROR);
				}

				// The bar is looked up on first use and kept on the activity; if the layout has
				// none, hiding is skipped.
				if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if (activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
				activity.updateDownloadMenuItems();
			}
        	
        }
    }
}
