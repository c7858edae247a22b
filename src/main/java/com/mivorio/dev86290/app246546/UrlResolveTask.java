/*
 * Runs one new resolution of a live stream's source on a background thread and hands the result to
 * a UrlResolveListener on the main thread. CacheFileTask.readStream reads the source and fills a
 * StringBuilder with the URL it finally read from, and both URLs travel to onPostExecute in a
 * two-element array.
 */
package com.mivorio.dev86290.app246546;

import android.os.AsyncTask;

/**
 * Resolves a live stream's listed URL again, for a retry: gives the stream URL ("" when none
 * answers) and the URL the listing was read from.
 */
public final class UrlResolveTask extends AsyncTask<String, Integer, String[]> implements CancellableFuture {

    private UrlResolveListener listener;

    public UrlResolveTask(final UrlResolveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(final String... urls) {
        StringBuilder location = new StringBuilder();
        StreamInfo info = CacheFileTask.readStream(urls[0], location);
        // A stream counts only if readStream returned a real result, checked by reference against
        // StreamInfo.none(), and reports itself online; in every other case the listener gets "".
        String streamUrl = (info != StreamInfo.none() && info.isOnline()) ? info.getUrl() : "";
        return new String[] { streamUrl, location.toString() };
    }

    @Override
    protected void onPostExecute(final String[] result) {
        // Results of a cancelled task are discarded.
        if ((!isCancelled()) && (null != listener)) {
            listener.onUrlsResolved(result[0], result[1]);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a result that arrives after cancellation reaches no one.
        listener = null;
    }
}
