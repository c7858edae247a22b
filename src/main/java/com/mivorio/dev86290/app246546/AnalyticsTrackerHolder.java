/*
 * Holds the single AnalyticsTracker, created when this class is first initialized.
 */
package com.mivorio.dev86290.app246546;

final class AnalyticsTrackerHolder {
	public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
}
