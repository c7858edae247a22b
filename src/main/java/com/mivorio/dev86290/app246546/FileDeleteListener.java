/*
 * Callback for the outcome of one FileDeleteTask run.
 */
package com.mivorio.dev86290.app246546;

/**
 * Told on the main thread whether {@link FileDeleteTask} deleted its file.
 */
public interface FileDeleteListener {
    void onFileDeleted(boolean result);
}
