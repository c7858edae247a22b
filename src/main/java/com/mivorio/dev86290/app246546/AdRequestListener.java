/*
 * Plain constants with no fields or methods, so callers compare or switch on them.
 */
package com.mivorio.dev86290.app246546;

/**
 * The direction in which a banner shown by SlidingBanner.showInGroup slides out. NONE keeps it.
 */
public enum AdRequestListener {
    UP,
    DOWN,
    NONE
}
