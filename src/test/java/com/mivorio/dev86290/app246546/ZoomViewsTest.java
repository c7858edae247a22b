/*
 * Drives two zoomable image views under Robolectric with made-up touch streams and checks their
 * zoom and pan results. The helpers build the gestures: event makes one- or two-finger
 * MotionEvents around (200, 200), pinch and lift together form one two-finger gesture, drag is a
 * one-finger move and doubleTap is two quick taps. pinch and lift share their start time through
 * the downTime field. settle runs the main looper forward so posted work runs before a value is
 * read, and each gesture ends before the next one begins.
 */
package com.mivorio.dev86290.app246546;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZoomViewsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh activity,
     * used only as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by pinch and read by lift, so lift must follow the pinch it ends; all events of that
     * gesture then carry the same down time.
     */
    private long downTime;

    private static void settle() {
        // Moves the paused main looper's clock on by one second and runs every message due by
        // then; a message delayed longer would still be waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MotionEvent event(long down, long time, int action, float span) {
        // A positive span gives a two-finger event; span 0 gives one pointer at x 200, as used for
        // ACTION_DOWN and ACTION_UP.
        int count = span > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The pointers sit span/2 on either side of x 200, so they are exactly span apart:
            // span 1000 puts them at -300 and 700.
            coords[i].x = 200 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // A precision of 1 keeps the coordinates as given; meta state, buttons, device, edge
        // flags, source and flags are all 0.
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers around (200, 200) moving from one span to another (spans under 27 mm do not scale). */
    private void pinch(View v, float from, float to) {
        downTime = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(downTime, downTime, MotionEvent.ACTION_DOWN, 0));
        // (1 << 8) puts pointer index 1 in the action's index bits (ACTION_POINTER_INDEX_SHIFT is
        // 8), so the second finger is the one going down.
        v.dispatchTouchEvent(event(downTime, downTime + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), from));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart reach the target span exactly at i = 10; pinch(v, 200, 1000)
            // passes through 280, 360, and so on up to 1000.
            v.dispatchTouchEvent(event(downTime, downTime + 10 + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10));
        }
    }

    private void lift(View v, float span) {
        // Raises pointer 1 at +200, after the last move at +110, then the first finger. The span
        // should match the pinch's end so the fingers do not appear to jump.
        v.dispatchTouchEvent(event(downTime, downTime + 200, MotionEvent.ACTION_POINTER_UP | (1 << 8), span));
        v.dispatchTouchEvent(event(downTime, downTime + 210, MotionEvent.ACTION_UP, 0));
    }

    private static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // This overload of obtain makes a single-pointer event; the three events share down time
        // t, so they form one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            // The taps land at t, t+50, t+100 and t+150; the second DOWN has down time t+100, so
            // it starts a new gesture 50 ms after the first UP.
            v.dispatchTouchEvent(MotionEvent.obtain(i < 2 ? t : t + 100, t + 50 * i, actions[i], 200, 200, 0));
        }
        settle();
    }

    @Test
    public void imageViewTouchZoomsInStepsAndSnapsBackIntoRange() {
        ImageViewTouch v = new ImageViewTouch(activity, null);
        // Gives the view its 400 x 400 bounds before the image is set.
        v.layout(0, 0, 400, 400);
        v.setImage(new ImageItem(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)), true);
        assertEquals(8f, v.getMaxZoom(), 0.01f);

        doubleTap(v);
        // The expected double-tap cycle runs from 1 to 1 + 8/3 (about 3.67), then to the maximum
        // of 8, then back to 1.
        assertEquals(1 + 8 / 3f, v.getScale(), 0.01f);
        doubleTap(v);
        assertEquals(8f, v.getScale(), 0.01f);
        doubleTap(v);
        assertEquals(1f, v.getScale(), 0.01f);

        // Narrowing the fingers from 1000 to 200 is expected to zoom below 1 while they are still
        // down; only after lifting and settling does the scale return to 1.
        pinch(v, 1000, 200);
        assertTrue(v.getScale() < 1);
        lift(v, 200);
        settle();
        assertEquals(1f, v.getScale(), 0.01f);

        // Two widening pinches add up: the first passes 3, the second starts from there and goes
        // past the maximum of 8, which is expected to settle back to 8 after release.
        pinch(v, 200, 1000);
        assertTrue(v.getScale() > 3);
        lift(v, 1000);
        pinch(v, 200, 1000);
        assertTrue(v.getScale() > 8);
        lift(v, 1000);
        settle();
        assertEquals(8f, v.getScale(), 0.01f);
    }

    @Test
    public void touchImageViewFitsCentresAndKeepsWithinBorders() {
        TouchImageView v = new TouchImageView(activity, null);
        // A 200 x 100 bitmap in a 400 x 400 view should fit at scale 400 / 200 = 2, giving 400 x
        // 200, centred with a top offset of (400 - 200) / 2 = 100.
        v.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        float[] m = new float[9];
        v.m_matrix.getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
        assertEquals(100f, m[Matrix.MTRANS_Y], 0.001f);

        // At zoom 1 the image is as wide as the view and shorter than it, so a drag is expected to
        // move neither axis: x stays 0 and y stays at the centred 100.
        drag(v, -100, -100);
        v.m_matrix.getValues(m);
        assertEquals(0f, m[Matrix.MTRANS_X], 0.001f);
        assertEquals(100f, m[Matrix.MTRANS_Y], 0.001f);
        assertFalse(v.canScrollHorizontally(1) || v.canScrollHorizontally(-1));

        pinch(v, 200, 1000);
        lift(v, 1000);
        assertEquals(3f, v.m_currentZoom, 0.001f);
        // At zoom 3 the scale is 2 * 3 = 6 and the image is 1200 x 600, so the furthest offsets
        // are 400 - 1200 = -800 and 400 - 600 = -200; a 1000 px drag stops there.
        drag(v, -1000, -1000);
        v.m_matrix.getValues(m);
        assertEquals(-800f, m[Matrix.MTRANS_X], 0.001f);
        assertEquals(-200f, m[Matrix.MTRANS_Y], 0.001f);
        // Dragging 2000 px back is expected to stop at the top-left border, with offsets 0 and 0.
        drag(v, 2000, 2000);
        v.m_matrix.getValues(m);
        assertEquals(0f, m[Matrix.MTRANS_X], 0.001f);
        assertEquals(0f, m[Matrix.MTRANS_Y], 0.001f);
    }
}
