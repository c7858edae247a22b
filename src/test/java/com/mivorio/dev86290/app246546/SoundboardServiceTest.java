/*
 * Drives SoundboardService through started intents. send builds an action under the package's
 * soundboard.action prefix, optionally adds a URL extra, starts the service and idles so the
 * action has run before any check. The test first binds to get the service instance and gives it a
 * two-track playlist. It then walks through PLAY, REWIND, PAUSE, SKIP, STOP and URL, asserting
 * playback state, track index and text after each.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The soundboard's actions act on its playlist. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Prefix shared by the service's class name, its actions and its URL extra.
     */
    private static final String P = "com.mivorio.dev86290.app246546.";
    private static final String SOUNDS = "http://sounds.example.com/";

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundboardService board;

    private void send(String action, String url) {
        Intent intent = new Intent(P + "soundboard.action." + action);
        if (url != null) {
            intent.putExtra(P + "extra.URL", url);
        }
        app.startService(intent);
        Host.idle();
    }

    @Test
    public void eachActionActsOnThePlaylist() {
        for (String s : new String[] {"bell", "horn", "gong"}) {
            // Gives Host each sound with a 4000 ms length, the same call hostFolder uses for
            // episodes; gong is not in the playlist and is only reached through the URL action.
            Host.media(SOUNDS + s + ".mp3", 4000);
        }
        // BIND_AUTO_CREATE creates the service, but board is set only when the main looper runs
        // the connection callback, hence the idle before it is used.
        app.bindService(new Intent().setClassName(app, P + "SoundboardService"), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                board = (SoundboardService) ((ServiceBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle();
        board.setPlaylist(new PlaylistBuilder("board", "Board").addTracks(
                new String[] {SOUNDS + "bell.mp3", SOUNDS + "horn.mp3"}, new String[] {"Bell", "Horn"}, null, null)
                .build());

        send("PLAY", null);
        assertTrue(board.isPlaying());
        assertEquals("Bell (playing)", board.getNowPlayingText());
        assertEquals(0, board.getTrackIndex());

        // PLAY while playing starts the sound again; REWIND goes back to the start too.
        board.seekTo(2000);
        send("PLAY", null);
        // Under 1000 ms means playback restarted from 0 rather than carrying on from 2000.
        assertTrue(board.getPosition() < 1000);
        assertTrue(board.isPlaying());
        board.seekTo(2000);
        send("REWIND", null);
        assertTrue(board.getPosition() < 1000);

        send("PAUSE", null);
        assertTrue(board.isPaused());
        // A second PAUSE resumes, so PAUSE toggles between paused and playing.
        send("PAUSE", null);
        assertTrue(board.isPlaying());

        send("SKIP", null);
        assertEquals(1, board.getTrackIndex());
        assertEquals("Horn (playing)", board.getNowPlayingText());

        send("STOP", null);
        assertEquals(PlaybackState.Stopped, board.getPlaybackState());

        send("URL", SOUNDS + "gong.mp3");
        assertTrue(board.isPlaying());
        assertEquals(SOUNDS + "gong.mp3", board.getCurrentItem().getUrl());
        // the URL's sound ends the playback: the playlist's next item does not follow it
        board.getPlaylist().setCurrentIndex(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        Host.idle();
        assertEquals(PlaybackState.Stopped, board.getPlaybackState());
    }
}
