/*
 * Feeds PanelSeekBar raw touch events and records every value it sends to its progress listener.
 * An upward drag should raise progress by the share of the view height moved, and values should be
 * clamped to 0..100.
 */
package com.zalvabex.uielements.ios11;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PanelSeekBarTest {

    @Test
    public void dragUpRaisesProgressWithin0To100() {
        PanelSeekBar seekBar = new PanelSeekBar(RuntimeEnvironment.getApplication());
        // A 400 px height means 4 px of travel per point of progress.
        seekBar.layout(0, 0, 100, 400);
        seekBar.setProgress(50);
        List<Integer> reported = new ArrayList<>();
        seekBar.setProgressListener(reported::add);

        seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // a quarter of the height up: +25
        seekBar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        // This is 800 px above touch-down, twice the height, which would pass 100, so it is
        // clamped there; the move to y 2000 below likewise stops at 0.
        seekBar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, -500, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 50, 2000, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 50, 2000, 0));

        // 75 is 50 plus 25; there is one value per move, so down and up add none.
        assertEquals(Arrays.asList(75, 100, 0), reported);
    }
}
