/*
 * Robolectric tests that drive AudioCacheService only through started-service intents and observe
 * it only through its broadcasts, with a HostServer serving a temporary folder as the podcast
 * host. setUp writes a random episode and an HTML page into that folder. It also registers one
 * receiver that records every cache and downloader broadcast in seen as short strings. Tests then
 * wait on seen with await and check order with assertInOrder. They cover a download's step order
 * and cache hit, a cancel with nothing to cancel, refusal of an HTML answer, status-change
 * deduplication with a Parcel round trip, and saving and loading cache files through
 * requestPlayback.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

/** The cache service and the file downloader: their rules and error paths that the screens do not reach (the rest: Podcast4011EpisodeTest). */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix for every action and extra name in this test; the receiver strips it again to
     * shorten the names it records.
     */
    private static final String P = "com.mivorio.dev86290.app246546.";
    /**
     * Points at show/ep1.mp3, which setUp writes into the served folder.
     */
    private static final String URL = "http://podcast.example.com/show/ep1.mp3";

    private Application app;
    private HostServer server;
    private byte[] episode;
    /** Every broadcast seen, as "AudioCache.DOWNLOADED" or "FileDownloader.PROGRESS", with its FILENAME or STATUS. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted to the service under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = Files.createTempDirectory("host").toFile();
        new File(folder, "show").mkdir();
        // A fixed seed gives the same 150000 bytes on every run, and the download test compares
        // the cached file with them byte for byte.
        episode = new byte[150000];
        new Random(7).nextBytes(episode);
        write(new File(folder, "show/ep1.mp3"), episode);
        // An HTML page served beside the episode, used to check that a non-audio answer is
        // refused.
        write(new File(folder, "show/ep2.html"), "<html></html>".getBytes("UTF-8"));
        server = HostServer.start(folder);

        IntentFilter filter = new IntentFilter();
        // Listens to both senders, so seen holds one combined sequence and assertInOrder can
        // compare positions across the cache and the downloader.
        for (String a : new String[] {"AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.ALREADY_IN_CACHE", "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR",
                "AudioCache.broadcast.SAVED", "AudioCache.broadcast.LOADED", "AudioCache.broadcast.STATUS_CHANGE",
                "FileDownloader.broadcast.DOWNLOADING",
                "FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.DOWNLOADED",
                "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.ERROR"}) {
            filter.addAction(P + a);
        }
        // Lets the filter match broadcasts that carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // P + "AudioCache.broadcast.DOWNLOADED" loses the prefix and then "broadcast.",
                // leaving "AudioCache.DOWNLOADED".
                String name = intent.getAction().substring(P.length()).replace("broadcast.", "");
                // A STATUS extra wins over FILENAME, so a status change is recorded as
                // "AudioCache.STATUS_CHANGE PLAYING" and a load as "AudioCache.LOADED a.dat"; with
                // neither extra, only the name is stored.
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
        // The action becomes P + "AudioCache.action." + action; a null extra sends the intent with
        // no extra at all, as START does.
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
        // On timeout the message holds the whole seen list, so a failure shows what arrived
        // instead.
        assertTrue("no " + broadcast + " in " + seen, Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains(broadcast);
            }
        }));
    }

    /** Each broadcast is there, and after the one before it. */
    private void assertInOrder(String... broadcasts) {
        int last = -1;
        for (String b : broadcasts) {
            // indexOf finds the first occurrence, and last starts at -1 so a missing broadcast
            // (index -1) fails. For seen = [A, B], checking (B, A) fails at A, because 0 is not
            // above 1.
            int i = seen.indexOf(b);
            assertTrue(b + " missing or out of order in " + seen, i > last);
            last = i;
        }
    }

    @Test
    public void aDownloadReportsItsStepsInOrderAndASecondIsAlreadyInCache() throws Exception {
        send("DOWNLOAD", "FROM_URI", URL);
        // The cache reports DOWNLOADED only after the downloader is done, so by then the
        // downloader's steps are all in seen.
        await("AudioCache.DOWNLOADED");
        assertInOrder("FileDownloader.DOWNLOADING", "FileDownloader.PROGRESS", "FileDownloader.DOWNLOADED");
        AudioCacheService cache = service();
        String path = cache.getItemPath(URL);
        assertTrue(path.startsWith(cache.getCacheFolder()));
        assertArrayEquals(episode, Files.readAllBytes(new File(path).toPath()));

        send("DOWNLOAD", "FROM_URI", URL);
        // A repeat request for a cached URL is answered from the cache, so the downloader's
        // DOWNLOADED count stays at one.
        await("AudioCache.ALREADY_IN_CACHE");
        assertEquals(1, Collections.frequency(seen, "FileDownloader.DOWNLOADED"));
        assertEquals(CacheStatus.READY, cache.getItemStatus(URL));
    }

    @Test
    public void aCancelThatMatchesNoDownloadIsNoError() {
        // Sends the downloader's own CANCEL action for a URL that has no download running.
        app.startService(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", URL));
        // Lets the started service handle the intent before seen is checked.
        Host.idle();
        assertFalse(seen.toString(), seen.contains("FileDownloader.ERROR"));
    }

    @Test
    public void anHtmlAnswerIsRefusedWithoutFile() {
        String html = "http://podcast.example.com/show/ep2.html";
        send("DOWNLOAD", "FROM_URI", html);
        await("AudioCache.ERROR");
        assertTrue(seen.contains("FileDownloader.ERROR"));
        assertFalse(seen.contains("FileDownloader.DOWNLOADED"));
        AudioCacheService cache = service();
        assertEquals(CacheStatus.ERROR, cache.getItemStatus(html));
        assertFalse(cache.isCached(html));
        // No partial file is left at the path the cache assigned to the refused URL.
        assertFalse(new File(cache.getItemPath(html)).exists());
    }

    @Test
    public void theCacheReportsEachStatusChangeOnceAndSurvivesAParcel() {
        // START only brings the service up, so service() can reach a running instance.
        send("START", null, null);
        Host.idle();
        AudioCacheService cache = service();
        cache.setItemPath("http://podcast.example.com/ep2.mp3", "/sdcard/ep2.mp3");
        cache.setItemDownloaded("http://podcast.example.com/ep2.mp3", true);
        cache.setItemStatus(URL, CacheStatus.PLAYING);
        // The same status set twice must broadcast only once, as the frequency check below shows.
        cache.setItemStatus(URL, CacheStatus.PLAYING);
        cache.setItemPosition(URL, 1000);
        Host.idle();
        assertEquals(1, Collections.frequency(seen, "AudioCache.STATUS_CHANGE PLAYING"));

        // as Android hands it to AudioCacheSaver and back: through a Parcel
        Parcel parcel = Parcel.obtain();
        ((AudioCacheMap) cache.cache).writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from the first byte written.
        parcel.setDataPosition(0);
        AudioCacheMap copy = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(CacheStatus.PLAYING, copy.getItemStatus(URL));
        assertEquals(1000, copy.getItemPosition(URL));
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

        // Asking for b.dat while a.dat is loaded first saves a.dat, so its item survives the
        // switch.
        cache.requestPlayback("b.dat");
        await("AudioCache.LOADED b.dat");
        assertInOrder("AudioCache.SAVED a.dat", "AudioCache.LOADED b.dat");
        // b.dat has never been saved either, so the newly loaded map has no item for URL.
        assertFalse(cache.hasItem(URL));

        cache.requestPlayback("a.dat");
        // Counts to two because the first LOADED a.dat is already in seen.
        Host.until(new Callable<Boolean>() {
            public Boolean call() {
                return Collections.frequency(seen, "AudioCache.LOADED a.dat") == 2;
            }
        });
        // The position set before the switch comes back from the saved file.
        assertEquals(5000, cache.getItemPosition(URL));

        // an unreadable file gives ERROR and leaves the loaded cache as it was
        write(app.getFileStreamPath("bad.dat"), new byte[] {0, 0, 0, 9, 1});
        cache.requestPlayback("bad.dat");
        await("AudioCache.ERROR");
        assertEquals(CacheStatus.PAUSED, cache.getItemStatus(URL));
    }
}
