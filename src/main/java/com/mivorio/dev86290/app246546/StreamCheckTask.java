/*
 * AsyncTask run with one URL: on a worker thread it checks through UrlUtils whether the URL
 * answers and wraps the answer in a StreamInfo. On the main thread it passes the result to the
 * listener, unless the task was cancelled. Cancelling also drops the listener.
 */
package com.mivorio.dev86290.app246546;

import android.os.AsyncTask;

/**
 * Checks on a background thread that a stream URL answers, before it is played.
 */
public final class StreamCheckTask extends AsyncTask<String, Integer, StreamInfo> implements CancellableFuture {

    private StreamInfoListener listener;

    public StreamCheckTask(final StreamInfoListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * StreamInfo.none() when the URL is empty; otherwise the URL and whether it answers.
     */
    @Override
    protected StreamInfo doInBackground(final String... urls) {
        // Only the first argument is read; execute must be given at least one.
        final String url = urls[0];
        if (url == null || url.length() == 0) {
            return StreamInfo.none();
        }
        try {
            // This check learns no station name, so the name is left empty.
            return new StreamInfo(url, "", UrlUtils.isUrlReachable(url));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return StreamInfo.none();
        }
    }

    @Override
    protected void onPostExecute(final StreamInfo result) {
        // Results of a cancelled task are discarded.
        if ((!isCancelled()) && (null != listener)) {
            listener.onStreamResolved(result);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener releases whatever it refers to while the worker may still be
        // running.
        listener = null;
    }
}
