// Stand-in for the over-scroll bounce helper (me.everything overscroll-decor): not served by any
// repository this build can reach, so a small bounce of its own is written here.
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * iOS-like bounce for a ScrollView: dragging past the top or bottom edge moves the content by half
 * the finger's travel, and on release it springs back.
 */
public class OverScrollDecoratorHelper {

    /**
     * Content moves half the finger's travel, a fixed ratio, unlike the real library's
     * configurable drag ratios.
     */
    private static final float DAMPING = 0.5f;
    private static final long SPRING_BACK_DURATION = 300;

    /**
     * Returns nothing, unlike the real helper, which returns a decorator that allows detaching and
     * state listeners.
     */
    public static void setUpOverScroll(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setOnTouchListener(new BounceTouchListener());
    }

    /**
     * Moves the scroll view's child with translationY while the scroll view sits at an edge and the
     * finger pulls further; otherwise the scroll view scrolls as usual.
     */
    private static class BounceTouchListener implements View.OnTouchListener {

        private boolean tracking;
        private float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ScrollView scrollView = (ScrollView) view;
            if (scrollView.getChildCount() == 0) {
                return false;
            }
            View content = scrollView.getChildAt(0);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    content.animate().cancel();
                    tracking = true;
                    lastY = event.getY();
                    return content.getTranslationY() != 0;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        // The scroll view took the gesture over from a child after the down event.
                        tracking = true;
                        lastY = event.getY();
                        return false;
                    }
                    float dy = event.getY() - lastY;
                    lastY = event.getY();
                    float translation = content.getTranslationY();
                    boolean pullTop = dy > 0 && !scrollView.canScrollVertically(-1);
                    boolean pullBottom = dy < 0 && !scrollView.canScrollVertically(1);
                    if (translation == 0 && !pullTop && !pullBottom) {
                        return false;
                    }
                    float newTranslation = translation + dy * DAMPING;
                    if (translation != 0 && Math.signum(newTranslation) != Math.signum(translation)) {
                        // Back past the edge: end the bounce and let the scroll view scroll from here.
                        content.setTranslationY(0);
                        sendToScrollView(scrollView, event, MotionEvent.ACTION_DOWN);
                        return true;
                    }
                    content.setTranslationY(newTranslation);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (content.getTranslationY() != 0) {
                        // The scroll view drops its own drag without a fling.
                        sendToScrollView(scrollView, event, MotionEvent.ACTION_CANCEL);
                        // A fixed 300 ms decelerating spring-back, unlike the real library's
                        // configurable bounce-back animation.
                        content.animate().translationY(0).setDuration(SPRING_BACK_DURATION)
                                .setInterpolator(new DecelerateInterpolator()).start();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        private static void sendToScrollView(ScrollView scrollView, MotionEvent event, int action) {
            MotionEvent copy = MotionEvent.obtain(event);
            copy.setAction(action);
            scrollView.onTouchEvent(copy);
            copy.recycle();
        }
    }
}
