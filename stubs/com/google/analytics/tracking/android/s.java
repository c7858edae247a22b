// Stand-in for the Google Analytics v3 SDK (not served): ExceptionReporter, called members only.
// It hands every uncaught exception on to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;

public class s implements Thread.UncaughtExceptionHandler {
    public final bn tracker;
    public final v serviceManager;
    public final Thread.UncaughtExceptionHandler original;
    public final Context context;

    public s(final bn tracker, final v serviceManager, final Thread.UncaughtExceptionHandler original,
            final Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.original = original;
        this.context = context;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // The SDK first sends an exception hit and dispatches it; this stub only forwards the
        // exception.
        if (original != null) {
            original.uncaughtException(thread, ex);
        }
    }
}
