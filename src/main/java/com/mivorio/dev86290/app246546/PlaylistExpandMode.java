/*
 * Two modes that say whether a playlist's track list gets expanded.
 */
package com.mivorio.dev86290.app246546;

/**
 * How a playlist gets its full track list: NONE keeps the tracks it was built with, MANUAL waits
 * for the playlist manager's EXPAND.
 */
enum PlaylistExpandMode {
    NONE,
    MANUAL
}
