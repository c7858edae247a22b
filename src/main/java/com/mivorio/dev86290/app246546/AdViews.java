/*
 * One lookup shared by the banners; findViewById searches the view itself and then its
 * descendants, and gives null when nothing matches.
 */
package com.mivorio.dev86290.app246546;

import android.view.View;

/**
 * View lookups for the ad banners.
 */
final class AdViews {
    private AdViews() {
    }

    /**
     * The view with the given id under (or being) the given view.
     */
    static View findContainer(final View v, final int containerId) {
        return v.findViewById(containerId);
    }
}
