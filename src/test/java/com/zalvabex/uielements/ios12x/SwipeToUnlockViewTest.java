/*
 * Tests the ios12x SwipeToUnlockView and holds two public helpers that the ios11x test imports. A
 * short slow drag should settle back to rest and be cancelled once with protective false. Then, in
 * protective mode, moveToProtectedPosition should settle the handle one height up to top 200 with
 * no touch at all, and completion should be reported once with protective true. addBottomChild
 * builds the indicator and handle; frames plays redraws after a gesture.
 */
package com.zalvabex.uielements.ios12x;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;
import com.zalvabex.uielements.ios11.SwipeToControlCenterViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeToUnlockViewTest {

    /**
     * Pins a full-width child of the given height to the parent's bottom and returns it. In a 400
     * px parent, a 100 px child rests at top 300 and a 50 px one at 350.
     */
    public static View addBottomChild(RelativeLayout parent, int id, int height) {
        View child = new View(parent.getContext());
        child.setId(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(child, params);
        return child;
    }

    /** 100 frames of 16 ms, each ending with the view's computeScroll. */
    public static void frames(View view) {
        // A fixed count with no early stop, 1.6 s in all, so a callback repeated after the settle
        // ends shows up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    @Test
    public void eachOutcomeIsReportedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeToUnlockView swipeView = new SwipeToUnlockView(activity);
        addBottomChild(swipeView, R.id.ios12x_lock_indicator, 50);
        View handle = addBottomChild(swipeView, R.id.ios12x_lock_swipe_to_unlock_handle, 100);
        activity.setContentView(swipeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Runs the queued layout so both children sit at their bottom positions before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> completed = new ArrayList<>();
        List<Boolean> cancelled = new ArrayList<>();
        swipeView.setSwipeListener(new SwipeToUnlockView.SwipeListener() {
            @Override
            public void onSwipeChanged(int bottom, int height, boolean protective) {
            }

            @Override
            public void onSwipeComplete(boolean protective) {
                completed.add(protective);
            }

            @Override
            public void onSwipeCancel(boolean protective) {
                cancelled.add(protective);
            }
        });

        // a short slow drag settles back, cancelled once however often the view redraws after
        SwipeToControlCenterViewTest.drag(swipeView, 350, 320, 100);
        // The gesture was 30 px in three slow moves; the frames let it settle back to top 300.
        frames(swipeView);
        assertEquals(300, handle.getTop());
        assertEquals(Collections.singletonList(false), cancelled);

        // Set before the move, so the completion arrives flagged true.
        swipeView.setProtective(true);

        // the handle settles one handle height up, where the protective stop aborts the settle
        swipeView.moveToProtectedPosition();
        // Stops at top 200 so nothing runs past the stop, and is capped at 100 frames so a settle
        // that never arrives fails instead of hanging.
        for (int i = 0; i < 100 && handle.getTop() != 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            swipeView.computeScroll();
        }
        assertEquals(200, handle.getTop());
        // The single completion comes from the settle alone, since no finger touched the view
        // after the cancelled drag.
        assertEquals(Collections.singletonList(true), completed);
    }
}
