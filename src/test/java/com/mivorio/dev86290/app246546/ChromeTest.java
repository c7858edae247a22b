/*
 * Robolectric tests of the app's shared screen chrome: the options menu, the preferences screen,
 * the About dialog, analytics hits and the ad banner listener. Analytics hits are read from
 * bn.HITS as tab-separated strings, such as "view\t" followed by a class name, and clearAnalytics
 * empties that list before each test. Menu tests build a real menu through reflection and pass its
 * items to onMenuItemSelected. A changed preference reaches the episode screen only after the test
 * takes that screen through stop, restart and resume.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.bn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChromeTest {

    /**
     * Runs before each test, so hits recorded by an earlier test cannot satisfy the next test's
     * assertions.
     */
    @Before
    public void clearAnalytics() {
        bn.HITS.clear();
        ap.a(RuntimeEnvironment.getApplication()).b(false);
    }

    /**
     * Creates, starts and resumes the episode screen, then runs pending main-thread work so
     * startup effects such as the view hit are already recorded.
     */
    private static ActivityController<Podcast4011_Episode> episode() {
        ActivityController<Podcast4011_Episode> c = Robolectric.buildActivity(Podcast4011_Episode.class).setup();
        Host.idle();
        return c;
    }

    private static Menu optionsMenu(Activity activity) {
        // MenuBuilder is an internal platform class, so it is loaded and constructed by
        // reflection; onCreatePanelMenu then fills it with the activity's own items, which
        // findItem looks up by id.
        @SuppressWarnings("unchecked")
        Class<Menu> builder = (Class<Menu>) ReflectionHelpers.loadClass(ChromeTest.class.getClassLoader(),
                "com.android.internal.view.menu.MenuBuilder");
        Menu menu = ReflectionHelpers.callConstructor(builder,
                ReflectionHelpers.ClassParameter.from(Context.class, activity));
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** The options menu's Preferences opens PodcastPreferences; "download and play" reaches the episode. */
    @Test
    public void preferencesSetThePlaybackMode() {
        ActivityController<Podcast4011_Episode> c = episode();
        Podcast4011_Episode screen = c.get();
        assertEquals(PlaybackMode.STREAM, screen.playMode);
        Menu menu = optionsMenu(screen);
        // Selecting Preferences starts the preferences screen; the test reads the started intent
        // back from the shadow instead of running it.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.preferences));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), next.getComponent().getClassName());

        // Builds the preferences screen from that same intent, so it opens as it would from the
        // menu.
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, next).setup().get();
        ListPreference mode = (ListPreference) prefs.findPreference("playback_mode");
        assertEquals("stream", mode.getValue());
        // Writing the list value stores the preference, but the episode screen reads it only when
        // it comes back to the front.
        mode.setValue("download_and_play");
        c.pause().stop().restart().start().resume();
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, screen.playMode);
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlaybackMode(screen));
        c.pause().stop().destroy();
    }

    /** Screen events reach the analytics stand-in; the preference's checkbox turns them off and on. */
    @Test
    public void analyticsCheckboxOptsOut() {
        ActivityController<Podcast4011_Episode> c = episode();
        // Opening the screen alone records a view hit named by its class.
        assertTrue(bn.HITS.contains("view\t" + Podcast4011_Episode.class.getName()));

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference("enable_analytics");
        assertTrue(box.isChecked());
        tap(prefs, box);
        assertFalse(box.isChecked());
        c.pause().stop();
        // Clears the list before the restart, so an empty list proves that neither the restart nor
        // the About dialog recorded a hit after the opt-out.
        bn.HITS.clear();
        c.restart().start().resume();
        AboutDialogHelper.createAboutDialog(c.get());
        assertEquals(new ArrayList<String>(), bn.HITS);

        // A second tap checks the box again, so the next restart and About dialog both record
        // hits.
        tap(prefs, box);
        c.pause().stop().restart().start().resume();
        AboutDialogHelper.createAboutDialog(c.get());
        assertTrue(bn.HITS.contains("view\t" + Podcast4011_Episode.class.getName()));
        assertTrue(bn.HITS.contains("event\tAbout Dialog\tShown\tnull\tnull"));
        c.pause().stop().destroy();
    }

    /** Taps the preference's row on the preferences screen. */
    private static void tap(PodcastPreferences prefs, Preference preference) {
        // Runs pending main-thread work so the preference list has its rows before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by reference to find the row that shows this exact preference.
            if (list.getAdapter().getItem(i) == preference) {
                // Clicks the row through the list's own item click handling, as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail(preference.getKey() + " is not on the screen");
    }

    /** About, a common menu item, shows the app name, the manifest's version and the analytics notice. */
    @Test
    public void aboutDialogFromTheMenu() {
        ActivityController<Podcast4011_Episode> c = episode();
        Podcast4011_Episode screen = c.get();
        Menu menu = optionsMenu(screen);
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about)));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Podcast", shadowOf(about).getTitle().toString());
        // The version text comes from the manifest.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.app_developer).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.mivorio_logo).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());

        // opted out, the notice is hidden when the dialog is shown again
        about.dismiss();
        // With analytics off, preparing the dialog again must hide the notice.
        Analytics.setAnalyticsEnabled(screen, false);
        screen.showDialog(0);
        // showDialog with the same id reuses the dialog made earlier instead of creating a new
        // one.
        assertSame(about, ShadowDialog.getLatestDialog());
        screen.onPrepareDialog(0, about); // Robolectric's showDialog prepares only a new dialog
        assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());
        c.pause().stop().destroy();
    }

    /** A failed ad hides its view and walks AdManager's chain, which ends with no banner; a click opens the site. */
    @Test
    public void adListenerAndFallbackChain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        View ad = new View(activity);
        ad.setId(View.generateViewId());
        layout.addView(ad);
        activity.setContentView(layout);
        // AdManager gets the layout that holds the ad view and is started before the listener is
        // made.
        AdManager.setup(activity, layout);
        AdManager.onStart();
        shadowOf(Looper.getMainLooper()).idle();

        AdBannerListener listener = new AdBannerListener(layout, ad.getId(), new AdManager());
        // Each NO_FILL failure moves one step along the chain; after these, nothing is left and
        // the ad view is hidden.
        for (int i = 0; i < 9; i++) {
            listener.a(com.google.ads.e.NO_FILL);
        }
        assertEquals(View.GONE, ad.getVisibility());
        listener.a();
        listener.b();
        // The failure and the click are both logged as AdMob events, in the same tab-separated
        // form as other hits.
        assertTrue(bn.HITS.contains("event\tAdMob\tFailed (Nothing Received)\tnull\tnull"));
        assertTrue(bn.HITS.contains("event\tAdMob\tClicked\tnull\tnull"));

        // A click on the ad view asks the system to show the developer's site with ACTION_VIEW.
        listener.onClick(ad);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.mivorio.com", site.getDataString());
    }
}
