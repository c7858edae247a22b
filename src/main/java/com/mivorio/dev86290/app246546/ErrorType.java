/*
 * One value per kind of playlist job that can fail: loading, saving or expanding.
 */
package com.mivorio.dev86290.app246546;

/**
 * Failures of the playlist manager's jobs.
 */
enum ErrorType {
    ERROR_LOADING,
    ERROR_SAVING,
    ERROR_EXPANDING
}
