/*
 * Tests the episode screen as the app reaches it. setUp writes three 200000-byte episode files
 * into a temporary folder served by HostServer, and registers each episode's URL and its cache
 * path as 60-second media. open starts the list activity and waits through Host until its five
 * rows and both service bindings exist. It then taps a row, builds the episode activity from the
 * intent the list started, and waits for that screen's own bindings. Helpers read visible texts,
 * build the play button's context menu or the options menu and select an item, and tap the seek
 * bar. The tests cover details, streaming, a download with cancel, delete, pause, seek, resuming
 * after leaving, and a failed download.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.HostServer;

/** The episode screen, opened from the list as the app opens it: details, playback, transport, downloads, resume. */
@RunWith(RobolectricTestRunner.class)
public class Podcast4011EpisodeTest {
    /**
     * The URLs for episodes 2 and 3 are made by replacing 01 in this one.
     */
    private static final String EP1 = "http://podcast.example.com/episodes/episode_01.mp3";
    // the play button's context menu
    private static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL_DOWNLOAD = 13, STREAM = 14, PLAY = 15,
            PAUSE = 16, STOP = 17, DELETE = 19;

    private Application app;
    private File folder;
    private HostServer server;
    private ActivityController<Podcast4011_Episode> controller;
    private Podcast4011_Episode episode;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reported as mounted so the app treats external storage as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = Files.createTempDirectory("host").toFile();
        new File(folder, "episodes").mkdir();
        for (int i = 1; i <= 3; i++) {
            String url = EP1.replace("01", "0" + i);
            FileOutputStream out = new FileOutputStream(new File(folder, url.substring(27)));
            out.write(new byte[200000]);
            out.close();
            // Playable both when streamed from the URL and when played from the path AudioCacheMap
            // gives for a downloaded copy.
            Host.media(url, 60000);
            Host.media(new AudioCacheMap().createItemPath(url), 60000);
        }
        server = HostServer.start(folder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the list, taps its row and opens the episode with the intent the list sends. */
    private void open(int index) {
        final Podcast4011 list = Robolectric.buildActivity(Podcast4011.class).setup().get();
        // The list's adapter and both service bindings must all be ready before a row is tapped.
        assertTrue(Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return (list.getListAdapter() != null) && (list.getListAdapter().getCount() == 5)
                        && (list.audioService != null) && (list.audioCacheService != null);
            }
        }));
        Host.idle();
        list.getListView().performItemClick(list.getListAdapter().getView(index, null, list.getListView()), index,
                index);
        // The episode screen gets exactly the intent the list started.
        controller = Robolectric.buildActivity(Podcast4011_Episode.class, shadowOf(list).getNextStartedActivity());
        episode = controller.setup().get();
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return (episode.audioService != null) && (episode.cacheService != null);
            }
        }));
    }

    private boolean until(Callable<Boolean> condition) {
        return Host.until(condition);
    }

    private String text(int id) {
        TextView v = (TextView) episode.findViewById(id);
        // A hidden view gives null, so asserting null means the view is not shown.
        return (v.getVisibility() == View.VISIBLE) ? v.getText().toString() : null;
    }

    private Callable<Boolean> statusIs(final String status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Matches only while the status view is visible, since text gives null otherwise.
                return status.equals(text(R.id.status_text));
            }
        };
    }

    /** The ids the play button's context menu offers; selects the one given (if not 0). Main looper only. */
    private List<Integer> context(int select) {
        // A real menu builder, so item ids and findItem work as they do on a device.
        ContextMenu menu = new ContextMenuBuilder(episode);
        episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        if (select != 0) {
            assertTrue(select + " is not offered in " + ids, ids.contains(select));
            // onContextItemSelected must report the item as handled.
            assertTrue(episode.onContextItemSelected(menu.findItem(select)));
        }
        // Runs whatever the selection posted before the ids are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    private static List<Integer> ids(Integer... ids) {
        return Arrays.asList(ids);
    }

    @Test
    public void showsTheTappedEpisode() {
        open(2);
        assertEquals("Episode 3: Listener Questions", text(R.id.title_text));
        assertEquals("3 of 5", text(R.id.track_text));
        assertEquals("Answers to the questions you sent in.", text(R.id.description_text));
        assertEquals(null, text(R.id.date_text));
        assertEquals("Podcast", episode.getSupportActionBar().getTitle());
        // the screen works on the service's playlist when both hold the same items
        assertSame(episode.audioService.getPlaylist(), episode.playlist);

        // an item with a date and a duration (seconds)
        AudioItemBuilder b = new AudioItemBuilder(episode.playlist.getItem(2));
        // A publication date two days back in RFC 822 form, which playTrack shows as 2 days ago.
        b.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(
                new Date(System.currentTimeMillis() - 2 * 86400000L));
        // 95 seconds gives a total of 1:35 and a seek bar max of 95000 ms.
        b.duration = 95;
        // Replaced in the list the service also holds, since both screens use one playlist object.
        episode.playlist.items.set(2, b.build());
        episode.playTrack(2);
        assertEquals("2 days ago", text(R.id.date_text));
        assertEquals("1:35", text(R.id.time_total));
        assertEquals(95000, ((SeekBar) episode.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    public void streamPlaysAndTheControlsFollow() {
        open(0);
        // the play button opens the context menu
        episode.findViewById(R.id.play).performClick();
        // A click shows the context menu as a dialog; it is dismissed and the menu is rebuilt
        // through context.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // An episode that is not downloaded offers downloading and streaming, but not play or
        // delete.
        assertEquals(ids(DOWNLOAD_AND_PLAY, DOWNLOAD, STREAM), context(STREAM));
        assertTrue(until(statusIs("Streaming")));
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE;
            }
        }));
        // Three seconds of main-looper time; the bar must have moved at least two seconds, and the
        // current time text must match it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int progress = ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress();
        assertTrue(progress >= 2000);
        assertEquals(FormatUtils.formatMillis(progress), text(R.id.time_current));

        // the screen follows the service to its next track
        episode.startService(new Intent("com.mivorio.dev86290.app246546.audio.action.NEXT"));
        // The NEXT intent goes to the audio service, not the screen; the screen follows it to the
        // second episode.
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return "Episode 2: Tools of the Trade".equals(text(R.id.title_text));
            }
        }));
        assertEquals("2 of 5", text(R.id.track_text));
    }

    private void options(int id) {
        Menu menu = new MenuBuilder(episode);
        episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Fails on an item hidden in this state, before selecting it.
        assertTrue(menu.findItem(id).isVisible());
        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper alone while the download goes on in the downloader's thread, till it shows. */
    private boolean downloading() throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds; only the main looper is idled, so the
        // in-progress state can be seen before the download ends.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (text(R.id.status_text).startsWith("Downloading ")
                    && (episode.findViewById(R.id.download_progress).getVisibility() == View.VISIBLE)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void downloadCancelDownloadAndPlayThenDelete() throws Exception {
        open(0);
        // Slows the server so the download is still running when it is cancelled; it is set back
        // to 0 below so later downloads finish quickly.
        server.setChunkDelay(400);
        context(DOWNLOAD);
        assertTrue(downloading());
        context(CANCEL_DOWNLOAD);
        server.setChunkDelay(0);
        // the cancelled download leaves no file behind
        final File file = new File(new AudioCacheMap().createItemPath(EP1));
        // The partial file is removed asynchronously, so this waits for it to go.
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return !file.exists();
            }
        }));
        assertTrue(until(statusIs("Cancelled")));
        assertFalse(episode.cacheService.isCached(EP1));

        // a downloaded episode plays from its file
        context(DOWNLOAD_AND_PLAY);
        assertTrue(until(new Callable<Boolean>() {
            public Boolean call() {
                return episode.audioService.isPlaying() && episode.audioService.isPlayingCached();
            }
        }));
        assertEquals("Playing", text(R.id.status_text));
        // The progress bar is gone once the download has finished.
        assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
        assertTrue(file.isFile());
        options(R.id.stop);
        // Stopping clears the status text.
        assertTrue(until(statusIs("")));

        // When downloaded and stopped, the menu offers only play and delete.
        assertEquals(ids(PLAY, DELETE), context(DELETE));
        assertTrue(until(statusIs("Deleted")));
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());
        // Five seconds later the Deleted status has been cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", text(R.id.status_text));
        assertFalse(episode.cacheService.isCached(EP1));
        assertFalse(file.exists());
    }

    /** Taps the seek bar where the position lies (rounded up to the next pixel), as a finger does. */
    private void drag(int position) {
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // The track's width without padding. For example, a 600-pixel track with a 60000 ms max
        // puts 30000 at 300 pixels past the left padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Rounded up so the tap does not land just before the position, since the test then checks
        // that getPosition is at least that value.
        float x = (float) Math.ceil(bar.getPaddingLeft() + (double) width * position / bar.getMax());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String time() {
        return ((TextView) episode.findViewById(R.id.time_current)).getText().toString();
    }

    @Test
    public void pauseBlinksSeekSurvivesLeavingThenRewindAndStop() {
        open(0);
        context(STREAM);
        assertTrue(until(statusIs("Streaming")));
        // While streaming, the menu offers stop along with pause.
        assertTrue(context(PAUSE).contains(STOP));
        assertTrue(until(statusIs("Paused")));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        View time = episode.findViewById(R.id.time_current);
        List<Integer> blinks = new ArrayList<Integer>();
        // Every 500 ms of main-looper time, the paused time text toggles: hidden, shown, hidden.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            blinks.add(time.getVisibility());
        }
        assertEquals(ids(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), blinks);
        drag(30000);
        assertTrue(episode.audioService.getPosition() >= 30000);

        // leaving saves the cache; coming back shows where it stopped
        controller.pause().stop().destroy();
        Host.idle();
        assertTrue(app.getFileStreamPath("Podcast4011_cache.dat").length() > 0);
        open(0);
        // The reopened screen shows the saved position, 0:30.
        assertEquals("0:30", time());
        // an episode 95 s long, paused at 1:20 before, shown on this 60 s episode's bar
        AudioItemBuilder b = new AudioItemBuilder(episode.playlist.getItem(1));
        b.duration = 95;
        episode.playlist.items.set(1, b.build());
        episode.cacheService.setItemPosition(b.url, 80000);
        episode.playTrack(1);
        // The bar shows the saved 80000 ms even though that episode's media is 60 s long.
        assertEquals(80000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
        // Back to the first episode, which the rewind and stop below act on.
        episode.playTrack(0);

        options(R.id.rewind);
        // Rewind goes back to the start.
        assertTrue(episode.audioService.getPosition() < 1000);
        assertEquals("0:00", time());
        options(R.id.stop);
        assertTrue(until(statusIs("")));
        assertFalse(episode.audioService.isPlaying());
    }

    @Test
    public void aFailedDownloadShowsItsErrorAndCanBeTriedAgain() {
        // Episode 3's file is removed, so its download fails at the server.
        new File(folder, EP1.substring(27).replace("01", "03")).delete();
        open(2);
        context(DOWNLOAD);
        assertTrue(until(statusIs("Error")));
        assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
        // context(0) lists the items without selecting one; after the failed download, download
        // and stream are offered again.
        assertEquals(ids(DOWNLOAD_AND_PLAY, DOWNLOAD, STREAM), context(0));
    }
}
