/*
 * Downloads one URI per queued intent on the IntentService worker thread, writes it to a file and
 * reports each stage by broadcast: DOWNLOADING when a transfer starts, PROGRESS through
 * broadcastProgress, then DOWNLOADED, ERROR or CANCELLED. onStartCommand sees every intent before
 * it is queued and acts on CANCEL requests at once, while onHandleIntent skips them and passes the
 * rest to downloadFile. Cancellation is shared state: onStartCommand or onDestroy set the
 * cancelled flag and the current DownloadTask's flag, and the worker reads them after the download
 * returns. A Wi-Fi lock is held only while downloadFile runs a transfer.
 */
package com.mivorio.dev86290.app246546;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written from onStartCommand and onDestroy and read on the worker thread, hence volatile;
	 * once set, onHandleIntent reports CANCELLED instead of DOWNLOADED.
	 */
	private volatile boolean cancelled;
	/**
	 * Set by onHandleIntent on the worker and compared in onStartCommand to decide whether a
	 * cancel request targets the running download.
	 */
	private volatile String currentUri;
	DownloadTask downloadTask;
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the file written, the existing file when overwrite is false, or null when an
	 * argument is missing or an IOException occurs, after broadcasting ERROR; when toPath is a
	 * directory the file name is guessed from the URI and placed inside it.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		if (fromUri == null || toPath == null) {
			return null;
		}
		File outputFile = new File(toPath);
		if (outputFile.isDirectory()) {
			String guessedName = URLUtil.guessFileName(fromUri, null, null);
			if (guessedName == null) {
				throw new IllegalArgumentException("Could not determine filename.");
			}
			outputFile = new File(outputFile, guessedName);
		}
		// An existing file is returned untouched, with no DOWNLOADING broadcast and no lock taken.
		if (! overwrite && outputFile.exists()) {
			return outputFile;
		}
		WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (wifiLock != null) {
				// Not reference counted, so the single release in finally frees it however many
				// acquires happened.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					/*
					 * Log the stack trace but try to keep going without the lock.
					 */
					e.printStackTrace();
				}
			}
			String targetPath = outputFile.getAbsolutePath();
			Intent progressIntent = new Intent();
			progressIntent.setAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADING");
			progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
			progressIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
			progressIntent.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", targetPath);
			// Listeners learn the resolved absolute path before any bytes arrive.
			sendBroadcast(progressIntent);
			// Kept in a field so onStartCommand and onDestroy can flag this task as cancelled
			// while download blocks the worker.
			downloadTask = new DownloadTask(this, fromUri);
			Downloader.download(fromUri, outputFile, acceptHeader, unacceptableMimeTypes, downloadTask);
			return outputFile;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			return null;
		} finally {
			// isHeld stops a release of a lock whose acquire failed above.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}

	private void broadcastCancelled(String fromUri) {
		Intent cancelledIntent = new Intent();
		cancelledIntent.setAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.CANCELLED");
		cancelledIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
		cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(cancelledIntent);
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
		errorIntent.putExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Package-visible so code outside this class can report the bytes received so far against the
	 * total.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent progressIntent = new Intent();
		progressIntent.setAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.PROGRESS");
		progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
		progressIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
		progressIntent.putExtra("com.mivorio.dev86290.app246546.extra.PROGRESS_BYTES", progressBytes);
		progressIntent.putExtra("com.mivorio.dev86290.app246546.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(progressIntent);
	}

	@Override
	public void onDestroy() {
		// Flags both the service and the running task, so after the worker returns it reports
		// cancellation.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel request was handled in onStartCommand; it carries no target path.
		if ("com.mivorio.dev86290.app246546.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		currentUri = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypeList = intent.getStringArrayListExtra("com.mivorio.dev86290.app246546.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true, so an existing file is replaced unless the sender opts out.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.OVERWRITE", true);
		if (currentUri == null || toPath == null) {
			broadcastError(currentUri, "Invalid Parameters");
			return;
		}
		File outputFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypeList, overwrite);
		// Checked before the result, so a cancelled download is reported as CANCELLED even if a
		// file came back.
		if (cancelled) {
			broadcastCancelled(currentUri);
		} else if (outputFile != null) {
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false);
			String targetPath = outputFile.getAbsolutePath();
			Intent doneIntent = new Intent();
			doneIntent.setAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADED");
			doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
			doneIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", currentUri);
			doneIntent.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", targetPath);
			doneIntent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", autoplay);
			sendBroadcast(doneIntent);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * Check for cancel message.
		 */
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
			    if (action.equals("com.mivorio.dev86290.app246546.FileDownloader.action.CANCEL")) {
			    	String cancelUri = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
			    	// A request with no URI cancels whatever is running; one with a URI cancels
			    	// only when it equals currentUri, so a cancel for a queued or finished URI is
			    	// ignored.
			    	if (cancelUri == null || (cancelUri.length() > 0 && cancelUri.equals(currentUri))) {
				    	cancelled = true;
				    	if (downloadTask != null) {
				    		downloadTask.cancelled = true;
				    	}
		    			broadcastCancelled(currentUri);
		    			stopSelf();
			    	}
			    }
			}
		}
		// Every intent, cancel requests included, is still handed to super; onHandleIntent skips
		// cancel requests.
		return super.onStartCommand(intent, flags, startId);
	}
}
