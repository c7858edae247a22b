/*
 * Status values for the playlist manager's load, expand and save steps, each with running, done,
 * cancelled and failed outcomes.
 */
package com.mivorio.dev86290.app246546;

/**
 * Status of the playlist manager, stored by name in its SharedPreferences.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    CANCELLED_LOADING,
    ERROR_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
