package com.mivorio.dev86290.app246546;

/**
 * A bare bones interface for an object that can be cancelled.
 */
public interface Cancellable {
    /**
     * Cancels any currently running tasks associated with this resource.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
