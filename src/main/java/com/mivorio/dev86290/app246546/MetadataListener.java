package com.mivorio.dev86290.app246546;

/**
 * Receives a track's metadata once a background read finishes, on the main thread.
 */
public interface MetadataListener {
    /**
     * @param metadata what was read; {@link TrackMetadata#empty()} when nothing could be.
     */
    void onMetadataLoaded(TrackMetadata metadata);
}
