// Stand-in for the Google Analytics v3 SDK (not served): EasyTracker, called members only.
// It records the context and the started activities it is given; its tracker records into bn.HITS.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class n {
    private static final n instance = new n();
    /**
     * This stub always uses one fixed tracker with ID "easy"; the SDK's EasyTracker takes its
     * tracking ID from the app's analytics.xml.
     */
    private static final bn tracker = new bn("easy");

    public Context context;
    public final List<Activity> started = new ArrayList<Activity>();

    /** getInstance() */
    public static n a() {
        return instance;
    }

    /** getTracker() */
    public static bn b() {
        return tracker;
    }

    /** setContext(context) */
    public void a(final Context ctx) {
        context = ctx;
    }

    /** activityStart(activity): sends a view named after the activity's class. */
    public void a(final Activity activity) {
        started.add(activity);
        tracker.c(activity.getClass().getName());
    }

    /** activityStop(activity) */
    public void b(final Activity activity) {
        started.remove(activity);
    }
}
