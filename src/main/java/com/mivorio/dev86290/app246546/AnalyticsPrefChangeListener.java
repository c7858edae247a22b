/*
 * Reacts to the analytics checkbox. The disable event is logged before setOptOut(true), and the
 * enable event after setOptOut(false). Returning true lets the preference store the new value.
 */
package com.mivorio.dev86290.app246546;

import android.preference.Preference;

final class AnalyticsPrefChangeListener implements Preference.OnPreferenceChangeListener {

	AnalyticsPrefChangeListener() {
		super();
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final boolean disabled = !(Boolean)newValue;
		if(disabled) {
			Analytics.trackAllEvents("Analytics", "Disabled in Prefs", null);
			com.google.analytics.tracking.android.v.a().c();
		}
		AnalyticsTracker.getInstance().setOptOut(disabled);
		if(!disabled) {
			Analytics.trackAllEvents("Analytics", "Enabled in Prefs", null);
		}

		return true;
	}
}
