/*
 * Tests the playlist manager service through intents and broadcasts, and the Playlist class
 * directly. A receiver registered in setUp collects every playlist broadcast. run starts the
 * manager explicitly, idles through Host until its work and broadcasts are done, and turns what
 * arrived into "ACTION STATUS" strings. The first test chains runs: an EXPAND that saves a
 * playlist file, then LOADs and a SAVE, then error cases, and finally a manager built directly to
 * test CANCEL. The other tests check a Playlist's parcel round trip, its comparison methods, and
 * how moveToNext and moveToPrevious follow repeat and shuffle modes.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The playlist manager's error paths and the playlist's rules (first start: Podcast4011Test). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the manager's actions and broadcasts; X below is the prefix of its extras, which
     * differs from it.
     */
    private static final String PM = "com.mivorio.dev86290.app246546.Podcast4011.PlaylistManager.";
    private static final String X = "com.mivorio.dev86290.app246546.PlaylistManager.extra.";
    private static final String FILE = "Podcast4011_playlist.json";

    private Application app;
    /**
     * Filled by the receiver from setUp and cleared at the start of each run.
     */
    private final List<Intent> seen = new ArrayList<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED",
                "ERROR"}) {
            filter.addAction(PM + "broadcast." + b);
        }
        // An intent's categories must all appear in the filter, so this lets broadcasts that carry
        // the default category match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter);
    }

    /** Starts the manager as Podcast4011 does and returns the broadcasts it sent, as "ACTION STATUS". */
    private List<String> run(Intent intent) {
        // An explicit class, so DeviceContextShadow accepts the intent and Host creates the
        // service straight from the class name.
        intent.setClass(app, Podcast4011_PlaylistManager.class);
        seen.clear();
        app.startService(intent);
        // Host.idle runs the start, the service's worker and the posted broadcasts, so seen is
        // complete when it returns.
        Host.idle();
        List<String> result = new ArrayList<String>();
        for (Intent i : seen) {
            String status = i.getStringExtra(X + "STATUS");
            // Strips the prefix. For example, broadcast.ERROR with status ERROR_SAVING becomes
            // "ERROR ERROR_SAVING"; without a status only the name remains.
            result.add(i.getAction().substring((PM + "broadcast.").length()) + (status != null ? " " + status : ""));
        }
        return result;
    }

    private Intent load(long maxAge) {
        return new Intent(PM + "action.LOAD").putExtra(X + "FILENAME", FILE).putExtra(X + "MAX_AGE_MILLISECS", maxAge);
    }

    /** The EXPAND intent of Podcast4011.expandPlaylist. */
    private Intent expand() {
        Playlist refList = new PlaylistBuilder(app).setSource("Podcast4011/podcast_playlist_246546_86290_4011")
                .setExpandMode(PlaylistExpandMode.MANUAL).setShuffleMode(PlayOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev86290.app246546.Podcast4011_Episode").build();
        return new Intent(PM + "action.EXPAND").putExtra(X + "PLAYLIST", refList)
                .putExtra(X + "FILES_RES_ID", R.array.Podcast4011_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Podcast4011_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Podcast4011_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Podcast4011_track_types)
                .putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    private static Playlist parcelled(Playlist p) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(p, 0);
        parcel.setDataPosition(0);
        // Read back from position 0 with the app's class loader, giving a separate object built
        // from the parcel.
        Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void staleFilesMissingNamesAndCancelledExpandsAreReported() throws Exception {
        // Expands the playlist and saves it to FILE, which the LOAD runs below read.
        run(expand());
        // Makes the file older than the 10 ms max age used next, so it is reported STALE.
        Thread.sleep(20);
        assertEquals(list("PLAYLIST_NOT_LOADED STALE"), run(load(10L)));
        // A max age of 0 turns the check off
        assertEquals(list("PLAYLIST_LOADED"), run(load(0L)));

        // The PLAYLIST_LOADED broadcast from the run just above carries the loaded playlist.
        Playlist playlist = seen.get(0).getParcelableExtra(X + "PLAYLIST");
        // A SAVE without a FILENAME extra fails with an ERROR broadcast.
        assertEquals(list("ERROR ERROR_SAVING"), run(new Intent(PM + "action.SAVE").putExtra(X + "PLAYLIST", playlist)));
        assertEquals(list("ERROR ERROR_LOADING"), run(new Intent(PM + "action.LOAD")));
        app.deleteFile(FILE);
        app.openFileOutput(FILE, Context.MODE_PRIVATE).close();
        // An empty file under a given name reports PLAYLIST_NOT_LOADED, unlike the LOAD with no
        // name above, which reports ERROR.
        assertEquals(list("PLAYLIST_NOT_LOADED ERROR_LOADING"), run(load(0L)));

        // CANCEL stops the service; an EXPAND it has already taken in reports the cancellation
        Podcast4011_PlaylistManager manager = Robolectric.buildService(Podcast4011_PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 1);
        assertTrue(shadowOf(manager).isStoppedBySelf());
        seen.clear();
        // onHandleIntent is called directly, as the worker would call it for an intent queued
        // before the CANCEL.
        manager.onHandleIntent(expand());
        // Delivers the broadcast sent by onHandleIntent to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertEquals(PM + "broadcast.ERROR", seen.get(0).getAction());
        assertEquals("CANCELLED_EXPANDING", seen.get(0).getStringExtra(X + "STATUS"));
    }

    @Test
    public void playlistSurvivesParcelAndComparesByIdItemsAndIndex() {
        String[] files = {"http://h/1.mp3", "http://h/2.mp3", "a/3.wav", "http://h/live.m3u"};
        // The title and description arrays are shorter than the files and the types are in mixed
        // case; missing entries give an empty title or description.
        String[] titles = {"One", "Two", "Three"}, descriptions = {"first"}, types = {"uri", "URI", "asset", "live_stream"};
        Playlist p = new PlaylistBuilder("show", "Show").setAuthor("Me").addTracks(files, titles, descriptions, types).build();
        p.setCurrentIndex(2);
        p.setPlaybackState(PlaybackState.Paused);
        p.setRepeatMode(RepeatMode.ALL_TRACKS);

        Playlist copy = parcelled(p);
        // A round trip through a Parcel gives a new object that is equal by isIdentical.
        assertTrue(copy != p && copy.isIdentical(p));
        assertEquals(2, copy.getCurrentIndex());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertEquals("Me", copy.getAuthor());
        // The titles array has only three entries, so track 3 gets an empty title.
        assertEquals("", copy.getItem(3).getTitle());
        assertEquals("first", copy.getItem(0).getDescription());
        assertEquals(1, copy.indexOf(p.getItem(1)));
        assertEquals(3, copy.indexOfUri("http://h/live.m3u"));
        // Index 4 is past the last track and gives null.
        assertNull(copy.getItem(4));

        copy.setCurrentIndex(1);
        // isSameAs ignores the current index; isIdentical does not.
        assertTrue(copy.isSameAs(p) && !copy.isIdentical(p));
        Playlist fewer = new PlaylistBuilder("show", "Show").addTracks(new String[] {"http://h/1.mp3"},
                null, null, null).build();
        // matches goes by the playlist's id, not its items: one track under id "show" matches, yet
        // is not the same and does not have the same items.
        assertTrue(fewer.matches(p) && !fewer.isSameAs(p) && !fewer.hasSameItems(p));
        Playlist other = new PlaylistBuilder("other", "Show").addTracks(files, titles, descriptions, types).build();
        // The same tracks under id "other" have the same items but do not match.
        assertTrue(other.hasSameItems(p) && !other.matches(p));
    }

    @Test
    public void movesFollowRepeatMode() {
        Playlist p = new PlaylistBuilder("show", "Show").addTracks(new String[] {"1", "2", "3"}, null, null,
                null).build();
        // A new playlist has no current track, shown as -1.
        assertEquals(-1, p.getCurrentIndex());
        assertTrue(p.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // With repeat off, moving past the last track returns false and clears the index to -1.
        assertFalse(p.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(-1, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setCurrentIndex(2);
        // ALL_TRACKS wraps 2 to 0, and moveToPrevious wraps 0 back to 2.
        assertTrue(p.moveToNext(AdvanceMode.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.moveToPrevious();
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps an automatic advance on track 2, while a manual one moves off the last
        // track as with repeat off, to -1.
        p.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(2, p.getCurrentIndex());
        p.moveToNext(AdvanceMode.MANUAL);
        assertEquals(-1, p.getCurrentIndex());
        p.setCurrentIndex(0);
        // In this mode, moving back from track 0 stays on 0.
        p.moveToPrevious();
        assertEquals(0, p.getCurrentIndex());

        p.setShuffleMode(PlayOrder.SHUFFLE);
        p.setRepeatMode(RepeatMode.OFF);
        p.setCurrentIndex(-1);
        List<Integer> played = new ArrayList<Integer>();
        // Shuffle with repeat off plays each of the three tracks once, then moveToNext returns
        // false.
        while (p.moveToNext(AdvanceMode.AUTOMATIC)) {
            played.add(p.getCurrentIndex());
        }
        assertEquals(3, played.size());
        assertTrue(played.contains(0) && played.contains(1) && played.contains(2));
    }

    private static List<String> list(String... values) {
        List<String> result = new ArrayList<String>();
        for (String v : values) {
            result.add(v);
        }
        return result;
    }
}
