/*
 * Lifecycle values of a background playlist job, from waiting to its final outcome.
 */
package com.mivorio.dev86290.app246546;

/**
 * State of a background job such as reading or writing a playlist file or building a playlist.
 */
enum JobState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR
}
