package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromeTest {

    @Before
    public void clearAnalytics() {
        bn.HITS.clear();
        ap.a(RuntimeEnvironment.getApplication()).b(false);
    }

    private static ActivityController<Podcast4011_Episode> episode() {
        ActivityController<Podcast4011_Episode> c = Robolectric.buildActivity(Podcast4011_Episode.class).setup();
        Host.idle();
        return c;
    }

    private static Menu optionsMenu(Activity activity) {
        @SuppressWarnings("unchecked")
        Class<Menu> builder = (Class<Menu>) ReflectionHelpers.loadClass(ChromeTest.class.getClassLoader(),
                "com.android.internal.view.menu.MenuBuilder");
        Menu menu = ReflectionHelpers.callConstructor(builder,
                ReflectionHelpers.ClassParameter.from(Context.class, activity));
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** J12: the options menu's Preferences opens PodcastPreferences; "download and play" reaches the episode. */
    @Test
    public void preferencesSetThePlaybackMode() {
        ActivityController<Podcast4011_Episode> c = episode();
        Podcast4011_Episode screen = c.get();
        assertEquals(PlaybackMode.STREAM, screen.playMode);
        Menu menu = optionsMenu(screen);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.preferences));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), next.getComponent().getClassName());

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, next).setup().get();
        ListPreference mode = (ListPreference) prefs.findPreference("playback_mode");
        assertEquals("stream", mode.getValue());
        mode.setValue("download_and_play");
        c.pause().stop().restart().start().resume();
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, screen.playMode);
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlaybackMode(screen));
        c.pause().stop().destroy();
    }

    /** J20: screen events reach the analytics stand-in; the preference's checkbox turns them off and on. */
    @Test
    public void analyticsCheckboxOptsOut() {
        ActivityController<Podcast4011_Episode> c = episode();
        assertTrue(bn.HITS.contains("view\t" + Podcast4011_Episode.class.getName()));

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference("enable_analytics");
        assertTrue(box.isChecked());
        box.setChecked(false);
        c.pause().stop();
        bn.HITS.clear();
        c.restart().start().resume();
        AboutDialogHelper.createAboutDialog(c.get());
        assertEquals(new ArrayList<String>(), bn.HITS);

        box.setChecked(true);
        c.pause().stop().restart().start().resume();
        AboutDialogHelper.createAboutDialog(c.get());
        assertTrue(bn.HITS.contains("view\t" + Podcast4011_Episode.class.getName()));
        assertTrue(bn.HITS.contains("event\tAbout Dialog\tShown\tnull\tnull"));

        // the SDK's opt-out report is written back to the preference and the checkbox
        new PrefsOptOutListener(box.getSharedPreferences(), box).a(true);
        assertFalse(box.isChecked());
        assertFalse(Analytics.isAnalyticsEnabled(prefs));
        c.pause().stop().destroy();
    }

    /** J13: About, a common menu item, shows the app name, the manifest's version and the analytics notice. */
    @Test
    public void aboutDialogFromTheMenu() {
        ActivityController<Podcast4011_Episode> c = episode();
        Podcast4011_Episode screen = c.get();
        Menu menu = optionsMenu(screen);
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about)));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Podcast", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.app_developer).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.mivorio_logo).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());

        // opted out, the notice is hidden when the dialog is shown again
        about.dismiss();
        Analytics.setAnalyticsEnabled(screen, false);
        screen.showDialog(0);
        assertSame(about, ShadowDialog.getLatestDialog());
        screen.onPrepareDialog(0, about); // Robolectric's showDialog prepares only a new dialog
        assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());
        c.pause().stop().destroy();
    }

    /** J19: a failed ad hides its view and walks AdManager's chain, which ends with no banner; a click opens the site. */
    @Test
    public void adListenerAndFallbackChain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        View ad = new View(activity);
        ad.setId(View.generateViewId());
        layout.addView(ad);
        activity.setContentView(layout);
        AdManager.setup(activity, layout);
        AdManager.onStart();
        shadowOf(Looper.getMainLooper()).idle();

        AdBannerListener listener = new AdBannerListener(layout, ad.getId(), new AdManager());
        for (int i = 0; i < 9; i++) {
            listener.a(com.google.ads.e.NO_FILL);
        }
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(1, layout.getChildCount());
        listener.a();
        listener.b();
        assertTrue(bn.HITS.contains("event\tAdMob\tFailed (Nothing Received)\tnull\tnull"));
        assertTrue(bn.HITS.contains("event\tAdMob\tClicked\tnull\tnull"));

        listener.onClick(ad);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.mivorio.com", site.getDataString());
        AdManager.onPause();
        AdManager.stopRefresh();
        AdManager.onStop();
        AdManager.onBackPressed(activity);
    }

    /** A banner that can show is added to its container and slides out later; a fallback that cannot asks for the next. */
    @Test
    public void bannerLoadsIntoItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        final FrameLayout group = new FrameLayout(activity);
        group.setId(View.generateViewId());
        ViewStub stub = new ViewStub(activity);
        stub.setId(View.generateViewId());
        root.addView(group);
        root.addView(stub);
        activity.setContentView(root);

        TestBanner inGroup = new TestBanner(group.getId());
        assertSame(group, AdViews.findContainer(root, inGroup.getContainerId()));
        inGroup.loadInto(group);
        assertTrue(inGroup.shown);
        assertEquals(1, group.getChildCount());
        View banner = group.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, banner.getVisibility()); // slid out after 20 s

        TestBanner inStub = new TestBanner(stub.getId());
        inStub.loadInto(stub);
        assertTrue(inStub.shown);
        assertNull(activity.findViewById(stub.getId()));
        assertEquals(2, root.getChildCount());

        final List<View> asked = new ArrayList<View>();
        SlidingBanner fallback = new FirstFallbackAd();
        fallback.isFallback = true;
        fallback.fallbackHandler = new AdFallbackHandler() {
            public void resetIndex() {
            }

            public void loadNextFallback(View v) {
                asked.add(v);
            }
        };
        fallback.loadInto(group);
        assertFalse(fallback.shown);
        assertEquals(1, asked.size());
        assertSame(group.getRootView(), asked.get(0));
    }

    static final class TestBanner extends SlidingBanner {
        private final int stubId;

        TestBanner(int stubId) {
            this.stubId = stubId;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.about_dialog;
        }

        @Override
        protected int getStubId() {
            return stubId;
        }

        @Override
        protected boolean canShow() {
            return true;
        }

        @Override
        protected boolean onViewInflated(View v) {
            return true;
        }
    }
}
