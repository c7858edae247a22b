/*
 * Routes analytics calls to up to three back ends chosen by static flags: the Google SDK, the
 * AnalyticsTracker singleton, and a legacy path that only reads the placeholder instance.
 * Activities call setContext once, then onActivityStart and onActivityStop around each visible
 * period. Ad and preference code report through trackAllEvents. The user's choice is the
 * "enable_analytics" boolean in default shared preferences.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class Analytics {
	private static boolean googleEnabled = true;
	private static boolean customEnabled = false;
	private static boolean legacyEnabled = false;

	/**
	 * True when any of the three flags is set. This gates whether the analytics preference screen
	 * is added at all.
	 */
	static boolean isEnabled() {
		boolean enabled = false;

		if((googleEnabled || customEnabled || legacyEnabled)) {
			enabled = true;
		}

		return enabled;
	}

	static void setContext(final Context context) {
		if (googleEnabled) {
			com.google.analytics.tracking.android.n.a().a(context);
		}
		if(customEnabled) {
			AnalyticsTracker.getInstance().init(context);
		}
		if(legacyEnabled) {
			Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	static void addPreferences(final SherlockPreferenceActivity activity) {
		if(isEnabled()) {
			activity.addPreferencesFromResource(R.xml.analytics_prefs);
			final CheckBoxPreference enableAnalyticsPref = (CheckBoxPreference) activity.findPreference("enable_analytics");
			if(null != enableAnalyticsPref) {
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				if(null != preferences) {
					final PrefsOptOutListener listener = new PrefsOptOutListener(preferences, enableAnalyticsPref);
					// customEnabled wins over legacyEnabled. With only googleEnabled set, the
					// checkbox is added but no change listener is attached.
					if(customEnabled) {
						AnalyticsTracker.getInstance().setOptOutListener(listener);
						enableAnalyticsPref.setOnPreferenceChangeListener(new AnalyticsPrefChangeListener());
					} else if(legacyEnabled) {
						Placeholder placeholder = PlaceholderHolder.INSTANCE;
						enableAnalyticsPref.setOnPreferenceChangeListener(new LegacyAnalyticsPrefChangeListener());
					}
				}
			}
		}
	}

	static void onActivityStart(final Activity activity, final String title) {
		if (googleEnabled) {
			// The preferences checkbox's stored choice is the SDK's app opt-out.
			com.google.analytics.tracking.android.ap.a(activity).b(!isAnalyticsEnabled(activity));
			com.google.analytics.tracking.android.n.a().a(activity);
		}
		if(customEnabled) {
			AnalyticsTracker.getInstance().trackPage(title);
		}
		if(legacyEnabled) {
			Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	static void onActivityStop(final Activity activity) {
		if (googleEnabled) {
			com.google.analytics.tracking.android.n.a().b(activity);
		}
		if(customEnabled) {
			AnalyticsTracker.getInstance().trackEmptyEvent();
		}
		if(legacyEnabled) {
			Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	static void trackEvent(final String category, final String event, final String label) {
		if (googleEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(category, event, label, null);
		}
	}

	static void trackCustomEvent(final String category, final String event, final String label) {
		if(customEnabled) {
			AnalyticsTracker.getInstance().trackEvent(category, event, label, null);
		}
	}

	static void trackPage(final String title) {
		if (googleEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(title);
		}
	}

	static void trackAdReceived() {
		// All three ad callbacks use the category "AdMob" and differ only in the action string.
		trackAllEvents("AdMob", "Received", null);
	}

	static void trackAdFailed() {
		trackAllEvents("AdMob", "Failed (Nothing Received)", null);
	}

	static void trackAdClick() {
		trackAllEvents("AdMob", "Clicked", null);
	}
	
	/**
	 * Each back end checks its own flag, so a disabled one is skipped without error.
	 */
	static void trackAllEvents(final String category, final String event, final String label) {
		trackEvent(category, event, label);
		trackCustomEvent(category, event, label);
		if(legacyEnabled) {
			Placeholder placeholder = PlaceholderHolder.INSTANCE;
		}
	}

	static boolean isAnalyticsEnabled(final Context context) {
		boolean enabled = false;

		if(null != context) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			if(null != sp) {
				// An absent key reads as true, so analytics stay on until the user unchecks the
				// box.
				enabled = sp.getBoolean("enable_analytics", true);
			}
		}

		return enabled;
	}

	static void setAnalyticsEnabled(final Context context, final boolean value) {
		if(null != context) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			if(null != sp) {
				final SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("enable_analytics", value);
				// commit writes synchronously, so the new value is stored before this method
				// returns.
				editor.commit();
			}
		}
	}

}
