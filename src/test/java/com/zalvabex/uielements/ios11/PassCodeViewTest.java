/*
 * Checks that a PassCodeView key calls its click listener on touch down and not again on release,
 * where a plain View clicks on up.
 */
package com.zalvabex.uielements.ios11;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PassCodeViewTest {

    @Test
    public void clickFiresOnTouchDownOnly() {
        PassCodeView key = new PassCodeView(RuntimeEnvironment.getApplication());
        // A one-slot array, because the lambda can only capture an effectively final local.
        int[] clicks = {0};
        key.setOnClickListener(v -> clicks[0]++);

        key.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, clicks[0]);

        key.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, clicks[0]);
    }
}
