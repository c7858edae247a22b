// Stand-in for the Google Analytics v3 SDK (not served): GoogleAnalytics, called members only.
// It records the app opt-out and answers opt-out requests with it; opted out, trackers drop hits.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static ap instance;
    static boolean appOptOut = false;
    public Context context;

    ap(final Context context) {
        this.context = context;
    }

    /** getInstance(context) */
    public static synchronized ap a(final Context context) {
        if (instance == null) {
            instance = new ap(context.getApplicationContext());
        }
        return instance;
    }

    /** getTracker(trackingId) */
    public bn a(final String trackingId) {
        // This stub gives a new tracker on every call; the SDK returns one cached tracker for each
        // tracking ID.
        return new bn(trackingId);
    }

    /** requestAppOptOut(callback) */
    public void a(final as callback) {
        callback.a(appOptOut);
    }

    /** setAppOptOut(optOut) */
    public void b(final boolean optOut) {
        appOptOut = optOut;
    }
}
