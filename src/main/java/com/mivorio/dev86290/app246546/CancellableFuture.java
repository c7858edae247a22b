package com.mivorio.dev86290.app246546;

/**
 * Represents an asynchronous (background) operation that can be cancelled.
 */
public interface CancellableFuture extends Cancellable {
}
