package com.mivorio.dev86290.app246546;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

/**
 * Keeps the stored preference and its checkbox in step with an opt-out flag. It writes
 * "enable_analytics" as the inverse of the flag, so true stores false and unchecks the box.
 */
final class PrefsOptOutListener implements com.google.analytics.tracking.android.as {
	final SharedPreferences preferences;
	final CheckBoxPreference preference;

	PrefsOptOutListener(final SharedPreferences preferences, final CheckBoxPreference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}

	@Override
	public final void a(final boolean disabled) {
		final boolean enabled = !disabled;

		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("enable_analytics", enabled);
		editor.commit();

		// The checkbox is updated only after the commit, so the stored value and the on-screen
		// state match.
		preference.setChecked(enabled);
	}
}
