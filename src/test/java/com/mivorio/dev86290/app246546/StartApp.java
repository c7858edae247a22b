/*
 * Launches one activity as the launcher would, waits until its screen is filled, prints its text
 * tree, any toast and the app's files, then tears it down, repeating for the requested number of
 * starts. hostFolder also serves the tests: it writes a file for each http track URL and for the
 * live stream, adds four plain photos, and registers each episode's length with Host under both
 * its URL and its cache path. filled decides when the screen is ready and print with texts renders
 * the rows; both rely on shows to tell an image that is still loading.
 */
package com.mivorio.dev86290.app246546;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import replacement.HostServer;

/**
 * Starts the app as the launcher would, with Host playing the system's part, and prints what the screen
 * shows. Not a test: run it with
 *   mvn -q test -Dtest=StartApp [-Dstart=Flickr3150] [-Dstarts=2]
 * The replacement server (stubs/replacement) serves a folder made here; the app reaches it through the proxy
 * setting.
 * starts=2 starts the screen a second time in the same app (the episode list then loads its saved playlist).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServer server = HostServer.start(hostFolder(app));
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The start property is a class name relative to the package and defaults to the
            // episode list.
            String name = app.getPackageName() + "." + System.getProperty("start", "Podcast4011");
            int starts = Integer.parseInt(System.getProperty("starts", "1"));
            for (int i = 1; i <= starts; i++) {
                // The launch intent carries ACTION_MAIN and the launcher category, as a launcher
                // start would.
                Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, name);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(name).asSubclass(Activity.class), launch).setup();
                final Activity activity = controller.get();
                // The result of until is ignored here: if the screen never fills, whatever is
                // there is printed anyway.
                Host.until(new Callable<Boolean>() {
                    public Boolean call() {
                        // lets the clock run: Volley hands its images over after a delay
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                        return filled(activity.getWindow().getDecorView());
                    }
                });
                Host.idle();
                System.out.println("== start " + i + ": " + activity.getTitle());
                print(activity.findViewById(android.R.id.content), "  ");
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println("  files: " + Arrays.asList(app.fileList()));
                // Takes the activity through pause, stop and destroy so the next start begins
                // fresh, while files written by this one stay.
                controller.pause().stop().destroy();
                Host.idle();
            }
        } finally {
            // Stopped in finally so a failing start still releases the server.
            server.stop();
        }
    }

    // What the podcast host and the photo host serve: the episodes (128 kbit/s, so 16 bytes a millisecond),
    // the live stream's playlist and a few photos; the device's MediaPlayer is given the episodes.
    static File hostFolder(Application app) throws Exception {
        File folder = Files.createTempDirectory("host").toFile();
        List<String> urls = new ArrayList<String>(Arrays.asList(
                app.getResources().getStringArray(R.array.Podcast4011_track_files)));
        // The live stream's target is added so it also gets a file and a registered length.
        urls.add("http://podcast.example.com/live/stream.mp3");
        for (String url : urls) {
            // Entries in the track list that are not http URLs are skipped and get no file and no
            // length.
            if (url.startsWith("http://")) {
                File file = new File(folder, url.replaceFirst("^http://[^/]+/", ""));
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // A .m3u entry holds a single line naming the stream; every other file is 16 *
                // 90000 = 1,440,000 zero bytes, matching 90 seconds at 16 bytes a millisecond.
                out.write(url.endsWith(".m3u") ? "http://podcast.example.com/live/stream.mp3\n".getBytes("UTF-8")
                        : new byte[16 * 90000]);
                out.close();
                Host.media(url, 90000);
                // The same length is registered under the cache path, so a downloaded copy plays
                // as long as the streamed one.
                Host.media(new AudioCacheMap().createItemPath(url), 90000);
            }
        }
        // Four solid 160x120 PNGs, photo0.png to photo3.png, one per colour value.
        int[] colors = {0xCC3333, 0x33AA33, 0x3355CC, 0xDDCC22};
        for (int i = 0; i < colors.length; i++) {
            BufferedImage photo = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 160; x++) {
                for (int y = 0; y < 120; y++) {
                    photo.setRGB(x, y, colors[i]);
                }
            }
            ImageIO.write(photo, "png", new File(folder, "photo" + i + ".png"));
        }
        return folder;
    }

    // Every list on the screen has rows, and every image shown has been loaded
    static boolean filled(View v) {
        // Hidden views count as filled, so a gone list or image never holds up the wait.
        if (v.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            // A list needs an adapter, rows in it and laid-out children; an empty adapter
            // therefore keeps until polling until it gives up.
            if ((a == null) || (a.getCount() == 0) || (((AdapterView<?>) v).getChildCount() == 0)) {
                return false;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!filled(g.getChildAt(i))) {
                    return false;
                }
            }
        }
        // Other views pass once their children do; an image view additionally needs a drawable
        // that shows.
        return !(v instanceof ImageView) || shows(((ImageView) v).getDrawable());
    }

    // Volley's image view holds a bitmap drawable without a bitmap till its image comes
    static boolean shows(Drawable d) {
        // A null drawable fails, a BitmapDrawable without a bitmap fails, and any other drawable
        // passes.
        return (d != null) && !((d instanceof BitmapDrawable) && (((BitmapDrawable) d).getBitmap() == null));
    }

    static void print(View v, String indent) {
        if ((v == null) || (v.getVisibility() != View.VISIBLE)) {
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter a = list.getAdapter();
            // Every adapter row is printed, not just those on screen; a list without an adapter
            // prints 0 rows.
            int n = (a != null) ? a.getCount() : 0;
            int first = list.getFirstVisiblePosition();
            System.out.println(indent + "list: " + n + " rows");
            for (int i = 0; i < n; i++) {
                StringBuilder row = new StringBuilder();
                // Rows on screen are read from child views found by their offset from the first
                // visible position, e.g. with first at 2, row 3 is child 1; other rows are built
                // fresh by the adapter with no convertView.
                boolean shown = (i >= first) && (i - first < list.getChildCount());
                texts(shown ? list.getChildAt(i - first) : a.getView(i, null, list), row);
                System.out.println(indent + "  " + i + ":" + row);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        } else if ((v instanceof TextView) && (((TextView) v).getText().length() > 0)) {
            System.out.println(indent + ((TextView) v).getText());
        }
    }

    // A row's texts, and its images by resource name
    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        } else if ((v instanceof TextView) && (((TextView) v).getText().length() > 0)) {
            out.append(" | ").append(((TextView) v).getText());
        } else if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (!shows(d)) {
                out.append(" | [no image yet]");
                return;
            }
            // A drawable loaded from a resource prints its entry name; otherwise the id is not
            // positive and the image prints by its intrinsic size.
            int id = shadowOf(d).getCreatedFromResId();
            out.append(" | [").append((id > 0) ? v.getResources().getResourceEntryName(id)
                    : "image " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()).append("]");
        }
    }
}
