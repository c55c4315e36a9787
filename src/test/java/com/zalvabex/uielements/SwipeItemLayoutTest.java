/*
 * Builds a SwipeItemLayout in a Robolectric activity with a 100 px wide first child and a
 * full-width card as the second, then feeds it synthetic touch sequences. A tap must click the
 * card, a leftward drag must open the row over the first child without clicking, and close() must
 * move the card back, with the SwipeDelegate callbacks recorded in order.
 */
package com.zalvabex.uielements;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeItemLayoutTest {

    private static void touch(View view, long downTime, int action, float x, long at) {
        // All events of one gesture share a downTime and have their event time at downTime plus
        // the offset; y stays at 40, inside the 80 px tall card.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, 40, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragToTheLeftOpensTheRowAndCloseClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeItemLayout row = new SwipeItemLayout(activity);
        row.addView(new View(activity), new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        View card = new View(activity);
        row.addView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        activity.setContentView(row);
        // Running the main looper lets the layout pass finish, so the children have their
        // positions before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array, because a lambda can only capture effectively final locals.
        int[] cardClicks = {0};
        card.setOnClickListener(v -> cardClicks[0]++);
        List<String> events = new ArrayList<>();
        row.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout layout) {
                events.add("opened");
            }

            @Override
            public void onClosed(SwipeItemLayout layout) {
                events.add("closed");
            }

            @Override
            public void onStartOpen(SwipeItemLayout layout) {
                events.add("startOpen");
            }
        });

        // a tap still reaches the card
        long t = SystemClock.uptimeMillis();
        touch(row, t, MotionEvent.ACTION_DOWN, 200, 0);
        touch(row, t, MotionEvent.ACTION_UP, 200, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cardClicks[0]);
        assertFalse(row.isOpened());

        // a drag to the left slides the card over the 100 px of actions, and is no click
        t = SystemClock.uptimeMillis();
        // The drag moves 200 px to the left, twice the action width, yet the card stops at −100,
        // so the opening is clamped to the first child's width.
        touch(row, t, MotionEvent.ACTION_DOWN, 250, 0);
        touch(row, t, MotionEvent.ACTION_MOVE, 200, 50);
        touch(row, t, MotionEvent.ACTION_MOVE, 100, 100);
        touch(row, t, MotionEvent.ACTION_MOVE, 50, 150);
        touch(row, t, MotionEvent.ACTION_UP, 50, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cardClicks[0]);
        assertTrue(row.isOpened());
        assertEquals(-100, card.getLeft());
        assertEquals(Arrays.asList("startOpen", "opened"), events);

        // No looper idle follows, so close() moves the card and reports "closed" before it
        // returns.
        row.close();
        assertFalse(row.isOpened());
        assertEquals(0, card.getLeft());
        assertEquals(Arrays.asList("startOpen", "opened", "closed"), events);
    }
}
