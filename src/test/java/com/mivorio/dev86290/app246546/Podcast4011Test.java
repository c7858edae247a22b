/*
 * Drives the Podcast4011 episode list under Robolectric against a HostServer that serves the
 * folder StartApp.hostFolder builds, then checks what its rows, menus, broadcasts, saved file and
 * started intents show. Each test calls start(), which builds the activity, waits until the
 * adapter holds five rows and both services are bound, and stores it in list. The helpers row,
 * text, marker, context and option all read that field, so start must run first. Broadcasts are
 * read back from the shadow application by the last dot-separated part of their action, and
 * clearing them between steps keeps one step's broadcasts from counting for the next.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.HostServer;

/** The episode list: first start, refresh, its buttons, repeat, share, and its side of opening, playing and resuming. */
@RunWith(RobolectricTestRunner.class)
public class Podcast4011Test {
    /**
     * The first two episode URLs; the share and cache-progress tests expect them to belong to rows
     * 0 and 1, so they must match the app's track list.
     */
    private static final String EP1 = "http://podcast.example.com/episodes/episode_01.mp3";
    private static final String EP2 = "http://podcast.example.com/episodes/episode_02.mp3";
    // context menu groups of Podcast4011
    private static final int SHARE = 4, DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, STREAM = 14, PLAY = 15;

    private Application app;
    private HostServer server;
    /**
     * Set by start() and read by every helper below; it stays null until a test calls start.
     */
    private Podcast4011 list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted before any activity exists, so the app sees mounted
        // storage from its first start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets its own server on a fresh temporary folder, which also registers the
        // episode lengths with Host; tearDown stops it.
        server = HostServer.start(StartApp.hostFolder(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Podcast4011 start() {
        // setup() runs the activity through create, start and resume, but the playlist and
        // services arrive asynchronously, so it is not usable yet.
        final Podcast4011 a = Robolectric.buildActivity(Podcast4011.class).setup().get();
        // Five rows is the full list every test here expects; if Host.until gives up, the
        // assertTrue fails the test.
        assertTrue(Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return (a.getListAdapter() != null) && (a.getListAdapter().getCount() == 5)
                        && (a.audioService != null) && (a.audioCacheService != null);
            }
        }));
        // Drains work that binding the services queued, so the first assertion sees a settled
        // list.
        Host.idle();
        // Stores the activity in the field as well as returning it, so a second start() in one
        // test replaces list.
        return list = a;
    }

    private boolean until(Callable<Boolean> condition) {
        return Host.until(condition);
    }

    private View row(int position) {
        // Builds a fresh row view with no convertView on each call, so it reflects the adapter's
        // current state; the polling in markerIs relies on this.
        return list.getListAdapter().getView(position, null, list.getListView());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Names the marker's drawable by its resource entry name, e.g. indicator_playing for a playing
     * row, or returns empty while the marker is hidden; getCreatedFromResId only names drawables
     * loaded from resources.
     */
    private String marker(int position) {
        ImageView v = (ImageView) row(position).findViewById(R.id.play_marker);
        return (v.getVisibility() != View.VISIBLE) ? "" : app.getResources().getResourceEntryName(
                shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /** The groups the row's context menu offers, and selects the one given (if not 0). */
    private List<Integer> context(int position, int select) {
        // Builds the menu directly and passes menu info whose position and id are both the row
        // position, with no target view.
        ContextMenu menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(),
                new AdapterView.AdapterContextMenuInfo(null, position, position));
        List<Integer> groups = new ArrayList<Integer>();
        // Every item is recorded in menu order, and each item whose group equals select is chosen
        // as it is met, so passing 0 selects nothing as long as no item uses group 0.
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
            if (menu.getItem(i).getGroupId() == select) {
                assertTrue(list.onContextItemSelected(menu.getItem(i)));
            }
        }
        // Lets playback or an activity start queued by the selection run before the caller checks
        // it.
        Host.idle();
        return groups;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps only the text after the last dot, e.g. an action ending in .PLAYLIST_LOADED
            // becomes PLAYLIST_LOADED.
            actions.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    @Test
    public void firstStartExpandsAndSavesSecondStartLoadsTheFile() {
        // The first start finds no saved playlist, so both NOT_LOADED and EXPANDED are expected,
        // and the expanded list is written to the app's files.
        start();
        assertTrue(broadcasts().contains("PLAYLIST_NOT_LOADED"));
        assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
        assertTrue(app.getFileStreamPath("Podcast4011_playlist.json").exists());
        assertEquals("Episode 1: Getting Started", text(0, R.id.title));
        assertEquals("Where the show comes from and what it is about.", text(0, R.id.description));
        assertEquals("Live", text(4, R.id.title));
        assertEquals("", marker(0));

        // Clears the first start's broadcasts so the second start is judged on its own; it runs in
        // the same app, so the file written above is still there.
        shadowOf(app).clearBroadcastIntents();
        start();
        assertTrue(broadcasts().contains("PLAYLIST_LOADED"));
        assertFalse(broadcasts().contains("PLAYLIST_EXPANDED"));
        assertEquals("Welcome", text(3, R.id.title));
    }

    /**
     * Builds and prepares the options menu the way the panel does, wrapping the prepare call in
     * the ActionBarSherlock menu type, asserts the item is visible and selects it; the returned
     * item lets a test inspect its action view afterwards.
     */
    private MenuItem option(int id) {
        Menu menu = new MenuBuilder(list);
        list.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        list.onPrepareOptionsMenu(new com.actionbarsherlock.internal.view.menu.MenuWrapper(menu));
        MenuItem item = menu.findItem(id);
        assertTrue(item.isVisible());
        list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return item;
    }

    @Test
    public void refreshShowsProgressWhileTheListIsRebuiltAndIsCountedOnce() {
        start();
        shadowOf(app).clearBroadcastIntents();
        // Empties the recorded hits so only the refresh's own hit is compared.
        com.google.analytics.tracking.android.bn.HITS.clear();
        MenuItem refresh = option(R.id.refresh);
        // Right after selection the item carries a progress action view; once idling removes it,
        // the rebuild has finished.
        assertNotNull(refresh.getActionView());
        assertEquals(java.util.Arrays.asList("event\tPodcast\tRefresh\tPodcast4011\tnull"),
                com.google.analytics.tracking.android.bn.HITS);
        Host.idle();
        assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
        assertNull(refresh.getActionView());
        assertEquals(5, list.getListAdapter().getCount());
    }

    @Test
    public void streamNextAndPlayMoveTheRowMarker() {
        start();
        // not downloaded: download, stream; a local asset: play
        assertEquals(asList(DOWNLOAD_AND_PLAY, DOWNLOAD, STREAM, SHARE), context(0, STREAM));
        assertEquals(asList(PLAY, SHARE), context(3, 0));
        // Polls because the marker changes only once the service reports playing.
        assertTrue(until(markerIs(0, "indicator_playing")));

        // the list's buttons: next moves the service to the next episode
        list.findViewById(R.id.next).performClick();
        // Next only moves the playlist's index, so the wait is on the index; the play button is
        // what makes row 1 show the playing marker.
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return list.playlist.getCurrentIndex() == 1;
            }
        }));
        list.findViewById(R.id.play).performClick();
        assertTrue(until(markerIs(1, "indicator_playing")));
        // goto_current_track starts an activity carrying the playlist's current index, which is 1
        // after next.
        option(R.id.goto_current_track);
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
    }

    /**
     * Wraps marker in a Callable so until rebuilds and re-reads the row on every poll.
     */
    private Callable<Boolean> markerIs(final int position, final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(marker(position));
            }
        };
    }

    private static List<Integer> asList(Integer... groups) {
        return java.util.Arrays.asList(groups);
    }

    @Test
    public void shareSendsTheEpisodeAsText() {
        start();
        context(0, SHARE);
        // Selecting SHARE starts the send intent from the list itself, so it is the next started
        // activity.
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Episode 1: Getting Started " + EP1, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pausedRowsShowWhereTheyStopped() {
        start();
        // Progress is in milliseconds, so 90000 is 90 seconds, which FormatUtils formats for the
        // status; a STOPPED item at 0 shows an empty status.
        list.audioCacheService.setItemProgress(EP1, 90000, CacheStatus.PAUSED);
        list.audioCacheService.setItemProgress(EP2, 0, CacheStatus.STOPPED);
        assertEquals("Paused at " + FormatUtils.formatMillis(90000), text(0, R.id.status));
        assertEquals("", text(1, R.id.status));

        // a downloaded item whose file is gone is no longer cached
        list.audioCacheService.setItemDownloaded(EP2, true);
        // No file was ever written for EP2, so the reload has to drop it; polling allows for the
        // check finishing later.
        list.loadCacheStatus();
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return !list.audioCacheService.isCached(EP2);
            }
        }));
    }

    @Test
    public void repeatButtonCyclesStoresAndToasts() {
        start();
        // Each click stores the mode's name under REPEAT_MODE in this preferences file, the one
        // named after SoundBoardActivity.
        SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev86290.app246546.SoundBoardActivity", 0);
        String[] toasts = {"Repeating current song.", "Repeating all songs.", "Repeat is off."};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        // Three clicks run one track, all tracks, then off; the toast, the stored name and the
        // playlist's mode must all agree at each step.
        for (int i = 0; i < 3; i++) {
            list.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i].name(), prefs.getString("REPEAT_MODE", null));
            assertEquals(modes[i], list.playlist.getRepeatMode());
        }
    }

    @Test
    public void rowTapOpensTheEpisodeWithItsIndex() {
        start();
        // The tap goes through the list's item click listener with position and id both 2, using a
        // freshly built row view rather than the one on screen.
        list.getListView().performItemClick(row(2), 2, 2);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast4011_Episode.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("TRACK_INDEX", -1));
    }
}
