/*
 * Tests the handle of SwipeToControlCenterView. A slow short drag should settle back to rest and
 * report closed once. A quick short upward fling should keep moving after release to the open
 * position and report opened once. touch and drag build MotionEvents timed from one touch-down and
 * dispatch them through the view; drag is public because the unlock tests reuse it. Settling is
 * driven by hand, one frame at a time: the paused main looper's clock is advanced 16 ms and then
 * computeScroll is called.
 */
package com.zalvabex.uielements.ios11;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeToControlCenterViewTest {

    private static void touch(View view, long downTime, int action, float y, long at) {
        // Every event time is downTime plus an offset, so the gesture's speed comes from the
        // offsets given and not from the clock; x stays at 100.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, 100, y, 0);
        // dispatchTouchEvent, unlike a direct onTouchEvent call, lets the swipe view intercept the
        // event or pass it to the handle, as with a real finger.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drags the handle from Y0 to Y1 in 10 px steps, STEP ms apart, and lifts. */
    public static void drag(View view, float y0, float y1, long step) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, y0, 0);
        // The cast binds before the division. 350 to 230 is 120 px, giving 12 moves. Under 10 px
        // gives 0 moves, which skips the loop, so the division by moves never runs.
        int moves = (int) Math.abs(y1 - y0) / 10;
        for (int i = 1; i <= moves; i++) {
            // At i = moves the finger lands exactly on y1; with a step of 30 the 12 moves fall at
            // 30 to 360 ms.
            touch(view, t, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / moves, step * i);
        }
        // The lift comes one step after the last move, at the same place.
        touch(view, t, MotionEvent.ACTION_UP, y1, step * (moves + 1));
    }

    @Test
    public void fastUpwardFlingOpensOnce() {
        // setup() drives the activity to resumed, so setContentView attaches the view to a live
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeToControlCenterView swipeView = new SwipeToControlCenterView(activity);
        View handle = new View(activity);
        handle.setId(R.id.ios11_lock_swipe_to_control_center_handle);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        // A 100 px handle pinned to the bottom of the 400 px view rests with top 300; top 200, one
        // handle height up, is where the test expects it to open.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        swipeView.addView(handle, params);
        activity.setContentView(swipeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Runs the queued layout pass so the handle has its position before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        // with no listener yet, a drag up to the open height; the handle is put back
        drag(swipeView, 350, 230, 30);
        // The drag above left the handle moved, and the checks below need it to start from rest
        // again.
        swipeView.resetHandlePosition();
        int[] opened = {0};
        int[] closed = {0};
        swipeView.setSwipeListener(new SwipeToControlCenterView.SwipeListener() {
            @Override
            public void onOpened() {
                opened[0]++;
            }

            @Override
            public void onProgress(int bottom, int height) {
            }

            @Override
            public void onClosed() {
                closed[0]++;
            }
        });

        // the handle can be dragged again: a short slow drag settles back and reports closed
        // once, however often the view redraws after
        drag(swipeView, 350, 320, 100);
        // 100 frames of 16 ms (1.6 s) all run, even after the handle stops, so a closed report
        // repeated on a later computeScroll would push the count past 1.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            swipeView.computeScroll();
        }
        assertEquals(300, handle.getTop());
        assertEquals(1, closed[0]);

        // 50 px up (less than the handle's height) in 40 ms: a fling, released before opening
        long t = SystemClock.uptimeMillis();
        // The moves cover 15 px per 10 ms, about 1500 px/s; the handle is let go at top 250,
        // halfway between rest and open.
        touch(swipeView, t, MotionEvent.ACTION_DOWN, 350, 0);
        touch(swipeView, t, MotionEvent.ACTION_MOVE, 335, 10);
        touch(swipeView, t, MotionEvent.ACTION_MOVE, 320, 20);
        touch(swipeView, t, MotionEvent.ACTION_MOVE, 305, 30);
        touch(swipeView, t, MotionEvent.ACTION_UP, 300, 40);
        // Nothing opens on release; the report has to come from the settle.
        assertEquals(0, opened[0]);

        // settle frame by frame; reaching the open position aborts from inside the settle
        for (int i = 0; i < 100 && handle.getTop() != 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            swipeView.computeScroll();
        }
        assertEquals(200, handle.getTop());
        assertEquals(1, opened[0]);
    }
}
