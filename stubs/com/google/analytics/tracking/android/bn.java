// Stand-in for the Google Analytics v3 SDK (not served): Tracker, called members only.
// Every hit it is given is recorded in HITS (shared by all trackers), unless the app opted out (ap.b(true)).
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class bn {
    /** Recorded hits: "event\tcategory\taction\tlabel\tvalue" or "view\ttitle". */
    public static final List<String> HITS = new ArrayList<String>();

    public final String trackingId;
    public boolean anonymizeIp;
    public String appVersion;

    bn(final String trackingId) {
        this.trackingId = trackingId;
    }

    /** setAnonymizeIp */
    public void a(final boolean value) {
        anonymizeIp = value;
    }

    /** setAppVersion */
    public void b(final String version) {
        appVersion = version;
    }

    /** sendView */
    public void c(final String title) {
        record("view\t" + title);
    }

    /** sendEvent */
    public void a(final String category, final String action, final String label, final Long value) {
        record("event\t" + category + "\t" + action + "\t" + label + "\t" + value);
    }

    /**
     * Hits are only appended to HITS here and nothing is sent; the SDK queues them for dispatch.
     */
    private static void record(final String hit) {
        if (!ap.appOptOut) {
            synchronized (HITS) {
                HITS.add(hit);
            }
        }
    }
}
