/*
 * One-value enum naming how an opened feed item is shown.
 */
package com.mivorio.dev86290.app246546;

/**
 * What a feed screen shows when an item is opened: SHOW_RSS_CONTENT opens the item inside the app, in
 * the screen's detail activity.
 */
public enum DisplayMode {
    SHOW_RSS_CONTENT
}
