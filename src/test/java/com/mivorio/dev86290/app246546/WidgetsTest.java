/*
 * Exercises standalone widgets and helpers with nothing more than a bare Activity: SlidingPanel's
 * animated open and close and its saved state, IconLoader's background decode into
 * PicassoDrawableCache with tag-checked delivery, ResolverSorter's weighting of share targets by
 * history, CharRingBuffer's wraparound, and Easing's cubic curve. Tests that involve another
 * thread join it and then idle the main looper, so posted results are delivered before the
 * asserts.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Builds a panel with a 500 ms duration attribute, a fixed id and one 100x40 child, and adds
     * it to the given parent at full width and wrapped height.
     */
    private static SlidingPanel panel(Activity activity, RelativeLayout parent) {
        SlidingPanel panel = new SlidingPanel(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "500").build());
        panel.setId(7);
        panel.addView(new View(activity), new LinearLayout.LayoutParams(100, 40));
        parent.addView(panel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    @Test
    public void slidingPanelSlidesInAndOutAndKeepsItsState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout parent = new RelativeLayout(activity);
        SlidingPanel panel = panel(activity, parent);
        activity.setContentView(parent);
        // Starts hidden and idles so layout has settled before the first open.
        panel.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();

        // An animated open makes the panel visible at once and starts an animation of the
        // attribute's duration; it also gives the panel the align-parent-bottom rule.
        panel.setOpen(true, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(500, panel.getAnimation().getDuration());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // One second outruns the 500 ms animation.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        panel.setOpen(false, true);
        // While closing, the panel stays visible until its animation ends and only then becomes
        // GONE.
        assertFalse(panel.getAnimation().hasEnded());
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());

        // the open state goes through a parcel and opens a fresh panel
        panel.setOpen(true, false);
        // The state is written, rewound with setDataPosition(0) and read back through CREATOR;
        // without the rewind the read would start past the data.
        Parcel parcel = Parcel.obtain();
        panel.onSaveInstanceState().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Parcelable state = (Parcelable) SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);
        SlidingPanel restored = panel(activity, new RelativeLayout(activity));
        restored.setVisibility(View.GONE);
        // A restored open state makes a GONE panel visible, and closing without animation hides it
        // at once.
        restored.onRestoreInstanceState(state);
        assertEquals(View.VISIBLE, restored.getVisibility());
        restored.setOpen(false, false);
        assertEquals(View.GONE, restored.getVisibility());
    }

    @Test
    public void iconLoaderDecodesIntoCacheAndDeliversOnlyToMatchingTag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PicassoDrawableCache cache = new PicassoDrawableCache(context);
        IconLoader loader = new IconLoader(cache, context);
        ImageView kept = new ImageView(context);
        // Each view's tag is the icon index it wants; the callback delivers only while the tag
        // still matches and then clears it, which is why kept ends with a null tag.
        kept.setTag(0);
        ImageView reused = new ImageView(context);
        reused.setTag(1);

        loader.loadDrawable(0, new ImageViewDrawableCallback(kept, 0));
        loader.loadDrawable(1, new ImageViewDrawableCallback(reused, 1));
        loader.loadDrawable(99, null); // past the array: dropped
        reused.setTag(2); // the view shows another icon before the load lands
        // The loader decodes on its own thread; joining waits for it to finish, and idling the
        // main looper runs the deliveries it posted.
        loader.loaderThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        // Both icons are cached even though reused never got its image, so a mismatched tag only
        // skips the delivery.
        assertTrue(cache.containsDrawable(0) && cache.containsDrawable(1));
        assertFalse(cache.containsDrawable(99));
        assertNotNull(kept.getDrawable());
        assertNull(kept.getTag());
        assertNull(reused.getDrawable());

        // a second request is served from the cache
        ImageView again = new ImageView(context);
        again.setTag(0);
        loader.loadDrawable(0, new ImageViewDrawableCallback(again, 0));
        loader.loaderThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(again.getDrawable());
    }

    private static WeightedResolveInfo target(String packageName) {
        // The sorter matches history by package alone, so a ResolveInfo carrying just a package
        // name is enough.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new WeightedResolveInfo(null, info);
    }

    @Test
    public void resolverSorterRanksByDampedRecentUse() {
        // Raw lists because the sorter takes untyped lists; combine reorders the given list in
        // place, highest weight first.
        List targets = new ArrayList(Arrays.asList(target("a"), target("b"), target("c")));
        List history = new ArrayList(); // oldest first
        history.add(new UsageEntry(new ComponentName("b", "b.Share"), 1f));
        history.add(new UsageEntry(new ComponentName("x", "x.Gone"), 5f)); // unknown: neither counts nor damps
        history.add(new UsageEntry(new ComponentName("a", "a.Share"), 2f));
        ResolverSorter sorter = new ResolverSorter(null);
        // Walking history from the newest, each known entry adds its value times 0.95 raised to
        // the number of newer known entries: a gets 2, b gets 1 * 0.95 = 0.95, c gets 0.
        sorter.combine(targets, history);
        assertOrder(targets, "a", 2f, "b", 0.95f, "c", 0f);

        history.add(new UsageEntry(new ComponentName("b", "b.Share"), 2f));
        sorter.combine(targets, history);
        // b: 2 * 1 + 1 * 0.95^2; a: 2 * 0.95
        assertOrder(targets, "b", 2.9025f, "a", 1.9f, "c", 0f);
    }

    /**
     * expected alternates package name and weight for the first three places; weights are compared
     * within 1e-4.
     */
    private static void assertOrder(List targets, Object... expected) {
        for (int i = 0; i < 3; i++) {
            WeightedResolveInfo info = (WeightedResolveInfo) targets.get(i);
            assertEquals(expected[2 * i], info.resolveInfo.activityInfo.packageName);
            assertEquals((Float) expected[2 * i + 1], info.weight, 1e-4f);
        }
    }

    @Test
    public void charRingBufferWrapsAround() {
        CharRingBuffer buffer = new CharRingBuffer(3); // rounded up to 4
        // Six characters into four slots keep only the last four, leaving the buffer full.
        for (char c : "abcdef".toCharArray()) {
            buffer.addLast(c);
        }
        assertEquals("cdef", buffer.toString());
        assertEquals(0, buffer.remaining());
        // endsWith compares against the newest characters, for strings and char arrays alike.
        assertTrue(buffer.endsWith("ef") && buffer.endsWith(new char[] {'d', 'e', 'f'}));
        assertFalse(buffer.endsWith("cd"));
        buffer.addFirst('z'); // full: overwrites the newest
        assertEquals("zcde", buffer.toString());
        // Removing from the front gives z; the front is then c and the back e, since f was
        // overwritten.
        assertEquals('z', buffer.removeFirst());
        assertEquals('c', buffer.peekFirst());
        assertEquals('e', buffer.peekLast());
        buffer.removeFirst();
        buffer.removeFirst();
        buffer.removeFirst();
        // Once the three remaining characters are removed the buffer is empty, and removeFirst
        // must throw NoSuchElementException rather than return a value.
        try {
            buffer.removeFirst();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void easingEasesOutCubic() {
        // The values fit change times (1 - (1 - t/d)^3): halfway, 1 - 0.5^3 = 0.875, times 10
        // gives 8.75, while the ends give 0 and the full 10.
        assertEquals(0f, Easing.easeOutCubic(0, 10, 100), 1e-5f);
        assertEquals(8.75f, Easing.easeOutCubic(50, 10, 100), 1e-5f);
        assertEquals(10f, Easing.easeOutCubic(100, 10, 100), 1e-5f);
    }
}
