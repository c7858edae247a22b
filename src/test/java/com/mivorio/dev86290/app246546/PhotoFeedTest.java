/*
 * Drives the photo feed activity against five 64 by 48 PNG files served from a temporary folder by
 * HostServer. Each test opens the feed and waits, through Host.until plus extra virtual
 * main-looper time, for the grid's adapter to hold the expected count. The tests then check
 * thumbnails and the intents the grid starts, the photo screen's menu actions including wallpaper
 * and download, and what a failed refresh leaves in the grid. A network failure is made by
 * stopping the server and sending HTTP to a proxy on local port 1; @After undoes both.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import replacement.HostServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HostServer server;
    private Flickr3150 feed;
    private GridView grid;

    @Before
    public void serveImages() throws Exception {
        for (String name : new String[] { "a", "b", "c", "d", "e" }) {
            // Blank images of a known size; the later asserts on width 64 rely on this.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile(name + ".png"));
        }
        server = HostServer.start(tmp.getRoot());
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void openFeed(int items) {
        feed = Robolectric.buildActivity(Flickr3150.class).setup().get();
        grid = (GridView) feed.findViewById(R.id.gridview);
        waitForItems(items);
    }

    private void waitForItems(final int items) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = grid.getAdapter();
                // A null adapter means the feed has not been shown yet; the count is exact, so
                // openFeed(0) waits for an adapter with no items.
                return a != null && a.getCount() == items;
            }
        });
    }

    private static void await(final Callable<Boolean> condition) {
        assertTrue(Host.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Advances the main looper's clock 20 ms per check so delayed posts run, on top of
                // the idling and real sleeps that Host.until does.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.call();
            }
        }));
    }

    @Test
    public void feedGridShowsThumbnailsAndOpensItems() {
        openFeed(5);
        assertEquals(4, grid.getNumColumns());
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The fifth child's drawable is the last thumbnail, so all five images have
                // loaded.
                return grid.getChildCount() == 5
                        && ((NetworkImageView) grid.getChildAt(4)).getDrawable() != null;
            }
        });
        boolean cached = false;
        // A key ending in /e.png shows that the thumbnails went through the shared BitmapLruCache.
        for (Object key : BitmapLruCache.getInstance().snapshot().keySet()) {
            cached |= key.toString().endsWith("/e.png");
        }
        assertTrue(cached);

        // Position 2 is c.png: the opened photo's URL and title come from that item, and the
        // wallpaper option is flagged on.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://photos.example.com/c.png", open.getStringExtra(RSSActivityBase.EXTRA_PHOTO_URL));
        assertEquals("c", open.getStringExtra(RSSActivityBase.EXTRA_TITLE));
        assertTrue(open.getBooleanExtra("PHOTO_WALLPAPER", false));

        // A long click is consumed and opens the item's URL as ACTION_VIEW.
        assertTrue(feed.onItemLongClick(grid, grid.getChildAt(1), 1, 1));
        Intent page = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://photos.example.com/b.png", page.getDataString());

        // Once the feed is loaded, the refresh item is visible in the options menu.
        RoboMenu menu = new RoboMenu(feed);
        feed.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.rss_refresh).isVisible());
    }

    /** Robolectric's own WallpaperManager shadow names a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Holds the last bitmap the app set as wallpaper, so the test can check that it came from
         * the 64-pixel-wide photo.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void photoScreenShowsThePhotoAndItsActions() throws Exception {
        openFeed(5);
        // openItem(0) starts the photo screen, and its intent is used to build that activity.
        feed.openItem(0);
        RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        final ImageViewTouch view = (ImageViewTouch) photo.findViewById(R.id.photo_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return view.imageItem.getBitmap() != null;
            }
        });
        // Width 64 is that of a.png, so the photo's bitmap itself has been loaded.
        assertEquals(64, view.imageItem.getWidth());

        RoboMenu menu = new RoboMenu(photo);
        photo.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        photo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.photo_text));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_text).getVisibility());

        photo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.photo_wallpaper));
        assertEquals(64, WallpaperShadow.wallpaper.getWidth());

        photo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.photo_download));
        // The download is saved under its own file name in the public Pictures folder; a length
        // equal to the served file marks it complete.
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() == new File(tmp.getRoot(), "a.png").length();
            }
        });
    }

    private void down() {
        server.stop();
        server = null;
        // Port 1 on the local machine is used as the HTTP proxy so that loads fail once the server
        // is gone; stop clears these properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    private void refresh() {
        RoboMenu menu = new RoboMenu(feed);
        feed.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Triggers a reload through the menu item, as a user would.
        feed.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.rss_refresh));
    }

    @Test
    public void failedLoadLeavesGridEmptyOrKeepsCachedItems() throws Exception {
        down();
        openFeed(0);
        // With no feed loaded before, the failure leaves the grid with no items and shows this
        // toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The feed could not be loaded"));

        // A new server on the same folder, so the next refresh succeeds and fills the grid.
        server = HostServer.start(tmp.getRoot());
        refresh();
        waitForItems(5);

        down();
        // Clears the earlier toast so the wait below ends only on this refresh's failure.
        ShadowToast.reset();
        refresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The failed refresh keeps the five items already shown.
        assertEquals(5, grid.getAdapter().getCount());
    }
}
