/*
 * Wraps one analytics tracker behind a process-wide instance from AnalyticsTrackerHolder. Each
 * track method returns early while tracker is null, so init must run first. While the static
 * enabled flag is false, init sets nothing and every call does nothing. setOptOutListener and
 * setOptOut forward to gaInstance only once init has set it.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;

public final class AnalyticsTracker {
	/**
	 * Private and assigned only here, so init's setup block and every track call hinge on this one
	 * value.
	 */
	private static boolean enabled = false;

	Context appContext = null;
	private com.google.analytics.tracking.android.ap gaInstance;
	private com.google.analytics.tracking.android.bn tracker;

	AnalyticsTracker() {}

	public static AnalyticsTracker getInstance() {
		return AnalyticsTrackerHolder.INSTANCE;
	}

	/**
	 * "firstInit" is read before appContext is set, so the opt-out bridge and the uncaught exception
	 * handler are installed once only. The new handler wraps the previous default handler.
	 */
	public void init(final Context context) {
		final boolean firstInit = (appContext == null);

		if((null != context) && enabled) {
			appContext = context.getApplicationContext();
			gaInstance = com.google.analytics.tracking.android.ap.a(context);
			tracker = gaInstance.a("UA-00000000-0");
			tracker.a(true);
			tracker.b("3.2.9");
		}

		if(firstInit && (null != tracker)) {
			setOptOutListener(new AnalyticsOptOutBridge(this));
			com.google.analytics.tracking.android.v.a().a(300);
			Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(tracker,
					com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
		}
	}

	public void setOptOutListener(final com.google.analytics.tracking.android.as listener) {
		if(null != gaInstance) {
			gaInstance.a(listener);
		}
	}

	public void trackPage(final String title) {
		if((null != tracker) && enabled) {
			tracker.c(title);
		}
	}

	public void trackEvent(final String category, final String action, final String label, final Long value) {
		if((null != tracker) && enabled) {
			// A null label is replaced with the package name, so every event sent carries a label.
			final String trackLabel = (label == null) ? "com.mivorio.dev86290.app246546" : label;
			tracker.a(category, action, trackLabel, value);
		}
	}

	public void setOptOut(final boolean value) {
		if(null != gaInstance) {
			gaInstance.b(value);
		}
	}

	public void trackEmptyEvent() {
		// Sends an event with empty strings and a value of 0 through the same enabled and tracker
		// checks.
		trackEvent("", "", "", 0L);
	}
}
