// Stand-in for the Google Analytics v3 SDK (not served): the app-opt-out callback, called members only.
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optedOut);
}
