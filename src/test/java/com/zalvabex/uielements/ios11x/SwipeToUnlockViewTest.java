/*
 * Tests the ios11x SwipeToUnlockView, borrowing the drag helper from the control-centre test and
 * addBottomChild and frames from the ios12x test. A 400 px view gets a 50 px indicator and a 100
 * px handle, both pinned to its bottom. A short slow drag should be cancelled once with protective
 * false. After setProtective(true), a fast short flick should settle at top 200 and complete once
 * with protective true.
 */
package com.zalvabex.uielements.ios11x;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalvabex.uielements.R;
import com.zalvabex.uielements.ios11.SwipeToControlCenterViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.zalvabex.uielements.ios12x.SwipeToUnlockViewTest.addBottomChild;
import static com.zalvabex.uielements.ios12x.SwipeToUnlockViewTest.frames;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeToUnlockViewTest {

    @Test
    public void aShortDragCancelsOnceAndAProtectiveFlickCompletesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeToUnlockView swipeView = new SwipeToUnlockView(activity);
        // The indicator covers the lower half of the handle; because it is added first, it lies
        // below the handle in drawing order.
        addBottomChild(swipeView, R.id.ios11x_lock_indicator, 50);
        View handle = addBottomChild(swipeView, R.id.ios11x_lock_swipe_to_unlock_handle, 100);
        activity.setContentView(swipeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // Each list keeps the protective flag of every call, so the assertions check both the
        // number of reports and the flag.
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
        // The drag just before moves 30 px in three moves 100 ms apart, about 100 px/s.
        frames(swipeView);
        assertEquals(300, handle.getTop());
        assertEquals(Collections.singletonList(false), cancelled);

        // protective: a fast flick from rest settles one handle height up, where the stop ends it
        swipeView.setProtective(true);
        // 40 px in four moves 10 ms apart is about 1000 px/s; the finger lifts with the handle at
        // top 260, and the settle carries it the other 60 px.
        SwipeToControlCenterViewTest.drag(swipeView, 350, 310, 10);
        // All 100 frames run with no early stop, so a single completion also shows that nothing is
        // reported again once the handle rests at 200.
        frames(swipeView);
        assertEquals(200, handle.getTop());
        assertEquals(Collections.singletonList(true), completed);
    }
}
