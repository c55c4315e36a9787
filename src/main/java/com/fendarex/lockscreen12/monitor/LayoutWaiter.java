/*
 * Runs a callback one time after a view's next layout pass by hanging a one-shot listener on its
 * ViewTreeObserver. Each call to awaitLayout gets its own flag and listener, so separate calls
 * never affect each other.
 */
package com.fendarex.lockscreen12.monitor;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutWaiter {
    public interface LayoutCallback {
        void onLayout(View view);
    }

    /**
     * A mutable holder lets the anonymous listener change state captured through a final local.
     */
    public static class LayoutFlag {
        public boolean done = false;
    }

    // Calls back once after the next global layout pass, then detaches the listener.
    public static void awaitLayout(final View view, final LayoutCallback callback) {
        final LayoutFlag flag = new LayoutFlag();

        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag stops a second delivery if another layout pass reaches this listener
                // before its removal takes effect.
                if (!flag.done) {
                    flag.done = true;
                    if (callback != null)
                        callback.onLayout(view);
                }
                // Looks the observer up again rather than reusing the one it registered on, since
                // a view's observer can be replaced once the view is attached.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
