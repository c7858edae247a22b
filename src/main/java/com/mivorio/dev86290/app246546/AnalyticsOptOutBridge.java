/*
 * Turns the opt-out flag passed to a into the stored analytics preference, inverted, using the
 * tracker's application context.
 */
package com.mivorio.dev86290.app246546;

final class AnalyticsOptOutBridge implements com.google.analytics.tracking.android.as {
	final AnalyticsTracker tracker;

	AnalyticsOptOutBridge(final AnalyticsTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void a(final boolean optedOut) {
		Analytics.setAnalyticsEnabled(tracker.appContext, !optedOut);
	}
}
