package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import replacement.HostServer;

/** J6, J7 (service side), J15, J16: the cache service with FileDownloader, AudioCacheSaver and AudioCacheLoader. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.mivorio.dev86290.app246546.";
    private static final String URL = "http://podcast.example.com/show/ep1.mp3";

    private Application app;
    private HostServer server;
    private byte[] episode;
    /** Every broadcast seen, as "AudioCache.DOWNLOADED" or "FileDownloader.PROGRESS", with its FILENAME or STATUS. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = Files.createTempDirectory("host").toFile();
        new File(folder, "show").mkdir();
        episode = new byte[150000];
        new Random(7).nextBytes(episode);
        write(new File(folder, "show/ep1.mp3"), episode);
        write(new File(folder, "show/ep2.html"), "<html></html>".getBytes("UTF-8"));
        server = HostServer.start(folder);

        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.ALREADY_IN_CACHE", "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR",
                "AudioCache.broadcast.SAVED", "AudioCache.broadcast.LOADED", "AudioCache.broadcast.STATUS_CHANGE",
                "FileDownloader.broadcast.DOWNLOADING",
                "FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.DOWNLOADED",
                "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.ERROR"}) {
            filter.addAction(P + a);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getAction().substring(P.length()).replace("broadcast.", "");
                String file = intent.hasExtra(P + "extra.STATUS") ? intent.getStringExtra(P + "extra.STATUS")
                        : intent.getStringExtra(P + "extra.FILENAME");
                seen.add(file != null ? name + " " + file : name);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    private void send(String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action);
        if (extra != null) {
            intent.putExtra(P + "extra." + extra, value);
        }
        app.startService(intent);
    }

    private AudioCacheService service() {
        return Host.service(AudioCacheService.class);
    }

    private void await(final String broadcast) {
        assertTrue("no " + broadcast + " in " + seen, Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains(broadcast);
            }
        }));
    }

    @Test
    public void downloadGivesTheServedFileThenAlreadyInCacheThenDeleteRemovesIt() throws Exception {
        send("DOWNLOAD", "FROM_URI", URL);
        await("AudioCache.DOWNLOADED");
        assertTrue(seen.toString(), seen.indexOf("FileDownloader.DOWNLOADING") < seen.indexOf("FileDownloader.PROGRESS"));
        assertTrue(seen.indexOf("FileDownloader.PROGRESS") < seen.indexOf("FileDownloader.DOWNLOADED"));
        AudioCacheService cache = service();
        String path = cache.getItemPath(URL);
        assertTrue(path.startsWith(cache.getCacheFolder()));
        assertArrayEquals(episode, Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.isCached(URL));
        assertEquals(CacheStatus.DOWNLOADED, cache.getItemStatus(URL));

        send("DOWNLOAD", "FROM_URI", URL);
        await("AudioCache.ALREADY_IN_CACHE");
        assertEquals(1, Collections.frequency(seen, "FileDownloader.DOWNLOADED"));
        assertEquals(CacheStatus.READY, cache.getItemStatus(URL));

        send("DELETE", "FROM_URI", URL);
        await("AudioCache.DELETED");
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(URL));
        assertEquals(CacheStatus.READY, cache.getItemStatus(URL));
    }

    @Test
    public void htmlAnswerOrBadStatusEndsInErrorWithoutFile() {
        String html = "http://podcast.example.com/show/ep2.html";
        String missing = "http://podcast.example.com/show/gone.mp3";
        send("DOWNLOAD", "FROM_URI", html);
        send("DOWNLOAD", "FROM_URI", missing);
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return Collections.frequency(seen, "AudioCache.ERROR") == 2;
            }
        });
        assertEquals(2, Collections.frequency(seen, "FileDownloader.ERROR"));
        assertFalse(seen.contains("FileDownloader.DOWNLOADED"));
        AudioCacheService cache = service();
        for (String url : new String[] {html, missing}) {
            assertEquals(CacheStatus.ERROR, cache.getItemStatus(url));
            assertFalse(cache.isCached(url));
            assertFalse(new File(cache.getItemPath(url)).exists());
        }
    }

    @Test
    public void cancelDuringSlowDownloadGivesCancelled() throws Exception {
        server.setChunkDelay(40);
        send("DOWNLOAD", "FROM_URI", URL);
        // only the main looper: Host.idle() would wait for the whole download
        long end = System.currentTimeMillis() + 10000;
        while (!seen.contains("FileDownloader.PROGRESS") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AudioCacheService cache = service();
        assertEquals(CacheStatus.DOWNLOADING, cache.getItemStatus(URL));
        cache.cancelDownload(URL);
        Host.idle();
        assertTrue(seen.toString(), seen.contains("FileDownloader.CANCELLED"));
        assertTrue(seen.contains("AudioCache.STATUS_CHANGE CANCELLED"));
        assertFalse(seen.contains("FileDownloader.DOWNLOADED"));
        assertFalse(cache.isCached(URL));
        assertFalse(new File(cache.getItemPath(URL)).exists());
    }

    @Test
    public void savedCacheLoadsInANewServiceInstance() {
        send("START", null, null);
        Host.idle();
        AudioCacheService cache = service();
        cache.setItemProgress(URL, 90000, CacheStatus.PAUSED);
        cache.setItemPath("http://podcast.example.com/ep2.mp3", "/sdcard/ep2.mp3");
        cache.setItemFlag("http://podcast.example.com/ep2.mp3", true);
        send("SAVE_CACHE", "FILENAME", "t.dat");
        await("AudioCache.SAVED t.dat");

        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        fresh.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "t.dat"), 0, 1);
        await("AudioCache.LOADED t.dat");
        assertEquals(CacheStatus.PAUSED, fresh.getItemStatus(URL));
        assertEquals(90000, fresh.getItemSize(URL));
        assertTrue(fresh.isCached("http://podcast.example.com/ep2.mp3"));
        assertEquals("/sdcard/ep2.mp3", fresh.getItemPath("http://podcast.example.com/ep2.mp3"));
        assertEquals(CacheStatus.NONE, fresh.getItemStatus("http://podcast.example.com/other.mp3"));

        // the loaded map reports each change of status, once
        fresh.setItemStatus(URL, CacheStatus.PLAYING);
        fresh.setItemStatus(URL, CacheStatus.PLAYING);
        fresh.setItemSize(URL, 1000);
        Host.idle();
        assertEquals(1, Collections.frequency(seen, "AudioCache.STATUS_CHANGE PLAYING"));

        // as Android hands it between processes: through a Parcel
        Parcel parcel = Parcel.obtain();
        ((AudioCacheMap) fresh.cache).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioCacheMap copy = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(CacheStatus.PLAYING, copy.getItemStatus(URL));
        assertEquals(1000, copy.getItemSize(URL));
        assertEquals("/sdcard/ep2.mp3", copy.getItemPath("http://podcast.example.com/ep2.mp3"));
        assertTrue(copy.isCached("http://podcast.example.com/ep2.mp3"));
    }

    @Test
    public void requestPlaybackSavesTheLoadedCacheBeforeLoadingTheNextOne() throws Exception {
        send("START", null, null);
        Host.idle();
        AudioCacheService cache = service();
        cache.requestPlayback("a.dat");
        await("AudioCache.LOADED a.dat"); // never saved: an empty map
        cache.setItemProgress(URL, 5000, CacheStatus.PAUSED);

        cache.requestPlayback("b.dat");
        await("AudioCache.LOADED b.dat");
        assertTrue(seen.toString(), seen.indexOf("AudioCache.SAVED a.dat") < seen.indexOf("AudioCache.LOADED b.dat"));
        assertFalse(cache.hasItem(URL));

        cache.requestPlayback("a.dat");
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return Collections.frequency(seen, "AudioCache.LOADED a.dat") == 2;
            }
        });
        assertEquals(5000, cache.getItemSize(URL));

        // an unreadable file gives ERROR and leaves the loaded cache as it was
        write(app.getFileStreamPath("bad.dat"), new byte[] {0, 0, 0, 9, 1});
        cache.requestPlayback("bad.dat");
        await("AudioCache.ERROR");
        assertEquals(CacheStatus.PAUSED, cache.getItemStatus(URL));
    }
}
