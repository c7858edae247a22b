package com.mivorio.dev86290.app246546;

/**
 * Represents a resource that must be explicitly released.
 */
public interface Releasable {
    /**
     * Checks whether this resource has been released.
     */
    boolean isReleased();

    /**
     * Releases this resource.
     */
    void release();
}
