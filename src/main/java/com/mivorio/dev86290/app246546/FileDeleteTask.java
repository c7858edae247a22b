/*
 * AsyncTask that deletes the first path given to execute on a worker thread, then hands true or
 * false to an optional listener.
 */
package com.mivorio.dev86290.app246546;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread, then reports the result to its listener.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteListener listener;

    FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // No path, or a null first path, yields false without touching the file system; extra
        // paths are ignored.
        return Boolean.valueOf(paths.length > 0 && paths[0] != null && new File(paths[0]).delete());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onFileDeleted(result.booleanValue());
        }
    }
}
