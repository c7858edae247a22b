// Stand-in for the Google Analytics v3 SDK (not served): GAServiceManager, called members only.
package com.google.analytics.tracking.android;

public class v {
    private static final v instance = new v();
    public int dispatchPeriod = -1;
    public int dispatchCount = 0;

    /** getInstance() */
    public static v a() {
        return instance;
    }

    /** setLocalDispatchPeriod(seconds) */
    public void a(final int seconds) {
        dispatchPeriod = seconds;
    }

    /** dispatchLocalHits() */
    public void c() {
        // This stub only counts calls; the SDK sends the queued hits.
        dispatchCount++;
    }
}
