/*
 * Supplies one OnTouchListener that forwards each event to an optional TouchCallback and runs its
 * own click test from the touch-down position and time. The down fields live in the helper, so one
 * instance tracks one gesture at a time.
 */
package com.zalvabex.uielements.ios11.animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TouchListenerHelper {

    private long downTime;
    private float downX, downY;

    private View.OnClickListener clickListener;

    private TouchCallback touchCallback;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 8 dp at density
     * 1.33 gives 11.
     */
    private int dpToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The callback runs first, so during up events it still sees the down time of the
            // current gesture.
            if (touchCallback != null) {
                touchCallback.onTouch(v, event);
            }

            float y = event.getY();
            float x = event.getX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // click
                    float distance = (float) Math.sqrt((x - downX) * (x - downX) + (y - downY) * (y - downY));
                    // A click needs a release (not a cancel) less than 8 dp from the touch-down
                    // point, within 1.5 s of the down event.
                    if (event.getAction() == MotionEvent.ACTION_UP && distance < dpToPx(v.getContext(), 8) && System.currentTimeMillis() - downTime < 1500) {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                    // Reset after each up or cancel, so getDownTime() returns 0 until the next
                    // down.
                    downX = 0;
                    downY = 0;
                    downTime = 0;
                    break;
                default:
                    break;
            }

            // Always consumes the event, so the view's own onTouchEvent, and with it the built-in
            // click handling, does not run.
            return true;
        }
    };

    /**
     * Returns the System.currentTimeMillis() value of the last ACTION_DOWN, or 0 after a release.
     */
    public long getDownTime() {
        return downTime;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public interface TouchCallback {
        void onTouch(View v, MotionEvent me);
    }
}
