/*
 * Keeps weak references to an activity and a container view, so holding a BannerHost does not by
 * itself keep either from being garbage collected.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Where a banner was loaded: the activity and the container view, both held weakly.
 */
final class BannerHost {
    private final WeakReference<Activity> activityRef;
    private final WeakReference<View> containerRef;

    BannerHost(final Activity activity, final View container) {
        activityRef = new WeakReference<Activity>(activity);
        containerRef = new WeakReference<View>(container);
    }
}
