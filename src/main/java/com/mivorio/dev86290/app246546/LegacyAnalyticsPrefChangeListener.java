/*
 * Handles the analytics checkbox for the legacy path. It logs a disable or an enable event around
 * reading the placeholder, with no tracker opt-out call, and returns true so the checkbox keeps
 * its new value.
 */
package com.mivorio.dev86290.app246546;

import android.preference.Preference;

final class LegacyAnalyticsPrefChangeListener implements Preference.OnPreferenceChangeListener {
	
	LegacyAnalyticsPrefChangeListener() {
		super();
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final boolean disabled = !(Boolean)newValue;
		if(disabled) {
			Analytics.trackAllEvents("Analytics", "Disabled in Prefs", null);
			com.google.analytics.tracking.android.v.a().c();
		}
		Placeholder placeholder = PlaceholderHolder.INSTANCE;
		if(!disabled) {
			Analytics.trackAllEvents("Analytics", "Enabled in Prefs", null);
		}

		return true;
	}
}
