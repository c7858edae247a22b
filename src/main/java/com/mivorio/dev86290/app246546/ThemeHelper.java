/*
 * Finds the activity's standard list (android.R.id.list) and sets its cache color hint to
 * transparent; a screen without that list is left as it is.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

/**
 * Lets the screen's frosted background show through its list, also while it scrolls.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    static void apply(final Activity activity) {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        if (null != list) {
            list.setCacheColorHint(Color.TRANSPARENT);
        }
    }
}
