/*
 * Robolectric tests that bind AudioService as the screens do, give it playlists whose URLs a
 * HostServer serves from a temporary folder, and drive it with started-service intents through
 * send. Host.media registers the length of each episode and of the radio stream. A receiver
 * records state changes, track changes and errors in seen as short strings. Tests compare these
 * strings, or poll for them with waitFor while the main looper's clock moves forward. They cover
 * pause and audio focus, repeat modes at the playlist's ends, live streams that resolve, are
 * offline or cannot be played, and the checks MediaPlayerWrapper makes against its player state.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.HostServer;

/** Playback, transport and live streams: the audio service's rules that the screens do not reach (the rest: Podcast4011EpisodeTest). */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    static final String P = "com.mivorio.dev86290.app246546.";
    static final String SHOW = "http://podcast.example.com/show/";
    static final String RADIO = "http://radio.example.com/radio/";

    Application app;
    private HostServer server;
    private File folder;
    /** STATE_CHANGED as "Playing Episode 2", TRACK_CHANGED as "TRACK 1", ERROR as "ERROR message". */
    final List<String> seen = new ArrayList<String>();
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = Files.createTempDirectory("host").toFile();
        write("show/ep1.mp3", "x");
        write("show/ep2.mp3", "x");
        write("show/ep3.mp3", "x");
        // The pls names the stream by bare file name, so it has to be taken relative to the pls's
        // own URL.
        write("radio/live.pls", "[playlist]\nFile1=stream.mp3\nTitle1=Radio One\n");
        write("radio/stream.mp3", "x");
        // The m3u points at silent.mp3, which is served but, unlike stream.mp3, gets no Host.media
        // entry; that makes it the stream that answers but cannot be played.
        write("radio/silent.m3u", "#EXTM3U\n" + RADIO + "silent.mp3\n");
        write("radio/silent.mp3", "x");
        server = HostServer.start(folder);
        for (String ep : new String[] {"ep1", "ep2", "ep3"}) {
            // Gives each episode a length of 3000; the ONE_TRACK check idles 3500 ms so that
            // exactly one track ends.
            Host.media(SHOW + ep + ".mp3", 3000);
        }
        // Long enough that the stream keeps playing while the live stream test polls it.
        Host.media(RADIO + "stream.mp3", 60000);

        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"STATE_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + a);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String a = intent.getAction();
                if (a.endsWith("STATE_CHANGED")) {
                    AudioItem item = intent.getParcelableExtra(P + "extra.CURRENT_ITEM");
                    seen.add(intent.getStringExtra(P + "extra.STATE") + " " + item.getTitle());
                } else if (a.endsWith("TRACK_CHANGED")) {
                    // -2 marks a missing TRACK_INDEX so it cannot be confused with -1.
                    seen.add("TRACK " + intent.getIntExtra(P + "extra.TRACK_INDEX", -2));
                } else {
                    seen.add("ERROR " + intent.getStringExtra(P + "extra.ERROR_MESSAGE"));
                }
            }
        }, filter);
        // Starts and binds the service once per test; PLAYER_TYPE matches the value send puts on
        // track intents.
        service = (AudioService) bind(new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 2));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void write(String name, String text) throws Exception {
        File f = new File(folder, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Binds as the screens do and returns the service their connection gets. */
    AudioService bind(Intent intent) {
        // A one-element array lets the anonymous connection hand back the service it receives.
        final AudioService[] bound = new AudioService[1];
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = (AudioService) ((ServiceBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs only when the main looper does, so without this idle
        // bound[0] would still be null.
        Host.idle();
        return bound[0];
    }

    static Playlist playlist(String type, String... urls) {
        // All items share one type and are titled by position: three URLs give Episode 1, Episode
        // 2 and Episode 3.
        String[] titles = new String[urls.length];
        String[] types = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            titles[i] = "Episode " + (i + 1);
            types[i] = type;
        }
        return new PlaylistBuilder("test", "Test").addTracks(urls, titles, null, types).build();
    }

    void send(String action, int track, int seekTo) {
        Intent intent = new Intent(P + action);
        // A negative track sends a bare action, as PAUSE, STOP, NEXT and PREVIOUS do here;
        // otherwise the track index, seek position and player type go with it.
        if (track >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", track).putExtra(P + "extra.SEEK_TO", seekTo)
                    .putExtra(P + "extra.PLAYER_TYPE", 2);
        }
        app.startService(intent);
        // Each action is handled before send returns, so the next line sees its effect.
        Host.idle();
    }

    /** Lets the service's delayed steps run: advances the clock until the condition holds. */
    static void waitFor(final Callable<Boolean> condition) {
        assertTrue(Host.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll moves the main looper's clock 500 ms forward, so delayed retries and
                // tag reads get their turn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return condition.call();
            }
        }));
    }

    @Test
    public void pauseKeepsThePositionInTheCacheAndAudioFocusKeepsTheUsersPause() {
        AudioCacheService cache = Host.service(AudioCacheService.class);
        String url = SHOW + "ep2.mp3";
        service.setPlaylist(playlist("uri", SHOW + "ep1.mp3", url, SHOW + "ep3.mp3"));
        // Plays the second track from 1500, so the pause must store 1500 for that URL.
        send("audio.action.PLAY", 1, 1500);
        send("audio.action.PAUSE", -1, 0);
        assertEquals(CacheStatus.PAUSED, cache.getItemStatus(url));
        assertEquals(1500, cache.getItemPosition(url));

        service.audioFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN); // the user's pause stays
        assertTrue(service.isPaused());
        // A PAUSE while paused resumes playback.
        send("audio.action.PAUSE", -1, 0);
        assertTrue(service.isPlaying());
        // A transient focus loss pauses; unlike the user's pause, the next gain undoes it.
        service.audioFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        service.audioFocus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // STOP records STOPPED and resets the stored position to 0.
        send("audio.action.STOP", -1, 0);
        assertEquals(CacheStatus.STOPPED, cache.getItemStatus(url));
        assertEquals(0, cache.getItemPosition(url));
    }

    @Test
    public void nextPreviousAndTheEndFollowTheRepeatMode() {
        Playlist list = playlist("uri", SHOW + "ep1.mp3", SHOW + "ep2.mp3", SHOW + "ep3.mp3");
        service.setPlaylist(list);
        send("audio.action.PLAY", 2, 0);
        // With the default repeat mode, NEXT on the last track stops playback and leaves no
        // current track (-1).
        send("audio.action.NEXT", -1, 0);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals(-1, service.getTrackIndex());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send("audio.action.PLAY", 2, 0);
        // ALL_TRACKS wraps both ways: NEXT from 2 goes to 0, and PREVIOUS from 0 goes back to 2.
        send("audio.action.NEXT", -1, 0);
        assertEquals(0, service.getTrackIndex());
        assertTrue(service.isPlaying());
        send("audio.action.PREVIOUS", -1, 0);
        assertEquals(2, service.getTrackIndex());
        assertEquals("Episode 3", service.getCurrentItem().getTitle());

        // ONE_TRACK: a track that ends plays again.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Clears seen so only the repeat's events are compared.
        seen.clear();
        // 3500 ms outlasts the 3000 length of Episode 3, so the track ends once and starts again
        // at the same index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Host.idle();
        assertEquals(Arrays.asList("TRACK 2", "Preparing Episode 3", "Playing Episode 3"), seen);
    }

    @Test
    public void aLiveStreamIsResolvedCheckedAndRetried() {
        // a retry that finds no URL while no item is current schedules nothing
        new UrlRetryCallback(service).onUrlsResolved(null, null);
        // The retry counter still rises to one even though nothing was scheduled.
        assertEquals(1, service.retryCount);
        // A URL with no scheme counts as unreachable whatever the server holds.
        assertFalse(UrlUtils.isUrlReachable("radio/stream.mp3"));

        // Gives the stream a title tag, which the service shows as its now playing text.
        ShadowMediaMetadataRetriever.addMetadata(RADIO + "stream.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE,
                "Morning Show");
        // live.pls resolves to the stream; gone.pls was never written, so it is offline;
        // silent.m3u resolves to a stream that cannot be played.
        Playlist list = playlist("live_stream", RADIO + "live.pls", RADIO + "gone.pls", RADIO + "silent.m3u");
        service.setPlaylist(list);

        // The pls names the stream relative to itself; the item keeps its listed source.
        send("audio.action.PLAY", 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.isPlaying();
            }
        });
        assertEquals(RADIO + "stream.mp3", service.getCurrentItem().getUrl());
        assertTrue(service.getCurrentItem().isSameAs(list.getItem(0)));
        // the stream's tags, read while it plays, name what is on
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Morning Show".equals(service.getNowPlayingText());
            }
        });
        // Reading the tags leaves the current item's resolved URL unchanged.
        assertEquals(RADIO + "stream.mp3", service.getCurrentItem().getUrl());

        // An offline stream ends in ERROR with its message.
        seen.clear();
        send("audio.action.PLAY", 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains("ERROR " + app.getString(R.string.shoutcast_stream_offline));
            }
        });
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        // A stream that answers but cannot be played is resolved again, up to the retry limit.
        seen.clear();
        send("audio.action.PLAY", 2, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains("ERROR " + app.getString(R.string.error_accessing_audio_file));
            }
        });
        // Each failed play resolves the m3u again until the retry count reaches
        // MAX_RETRIES_METERED, and only then is the error broadcast.
        assertEquals(AudioService.MAX_RETRIES_METERED, service.retryCount);
        assertFalse(service.isPlaying());
    }

    @Test
    public void theWrapperChecksEachCallAgainstThePlayerState() throws Exception {
        // A fresh wrapper has no data source, so start is refused with IllegalStateException but
        // still recorded as the last action.
        MediaPlayerWrapper w = new MediaPlayerWrapper();
        try {
            w.start();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(PlayerAction.START, w.lastAction);
        }
        // getDuration in that state gives 0 instead of throwing, and does not replace lastAction.
        assertEquals(0, w.getDuration());
        assertEquals(PlayerAction.START, w.lastAction);

        w.setDataSource(SHOW + "ep1.mp3");
        assertTrue(w.isNetworkSource());
        // prepareAsync returns at once in PREPARING, where seeking is not allowed; running the
        // looper completes it to PREPARED.
        w.prepareAsync();
        assertEquals(PlayerState.PREPARING, w.state);
        assertFalse(w.isActionAllowed(PlayerAction.SEEK_TO));
        Host.idle();
        assertEquals(PlayerState.PREPARED, w.state);
        w.start();
        // Seeks to 30000 so the new player's position can be told apart from it.
        w.seekTo(30000);
        // a new player's stream starts a new position estimate
        w.recreate();
        w.setDataSource(SHOW + "ep2.mp3");
        w.prepareAsync();
        Host.idle();
        w.start();
        assertTrue(w.getCurrentPosition() < 30000);
        w.pause();
        assertTrue(w.isPaused());
        w.stop();
        // After stop, a new prepare is allowed but pause is not.
        assertTrue(w.isActionAllowed(PlayerAction.PREPARE_ASYNC) && !w.isActionAllowed(PlayerAction.PAUSE));
        w.release();
        // Once released, the wrapper does not allow even RESET.
        assertFalse(w.isActionAllowed(PlayerAction.RESET));
    }
}
