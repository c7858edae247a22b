/*
 * Static checks that all come down to one test, external storage in the MEDIA_MOUNTED state, so
 * isAllowed and canDownload always answer as isStorageAvailable does.
 */
package com.mivorio.dev86290.app246546;

import android.os.Environment;

/**
 * Whether cache files may be downloaded or deleted. Downloads and deletes both write to the cache
 * folder on external storage, so they are allowed only while that storage is mounted writable.
 */
public final class NetworkPolicy {
    private NetworkPolicy() {
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAllowed() {
        return isStorageAvailable();
    }

    public static boolean canDownload() {
        return isAllowed();
    }
}
