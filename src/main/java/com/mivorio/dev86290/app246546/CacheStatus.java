/*
 * Each constant keeps the string resource id of its label rather than the text. getLabel resolves
 * that id through whatever Context it is given, so the label comes from that Context's resources
 * at each call.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;

/**
 * State of a cached audio item, with the label shown for it in the list and on the episode screen.
 */
public enum CacheStatus {
    NONE(R.string.cache_status_none),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    READY(R.string.cache_status_ready),
    PLAYING(R.string.cache_status_playing),
    STREAMING(R.string.cache_status_streaming),
    PAUSED(R.string.cache_status_paused),
    STOPPED(R.string.cache_status_stopped),
    ERROR(R.string.cache_status_error),
    CANCELLED(R.string.cache_status_cancelled);

    /**
     * An id, not a String, so the enum needs no Context when its constants are created.
     */
    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}
