/*
 * Lets the user drag one child, the view with id ios11x_lock_swipe_down_handle, up and down, and
 * settles it at one of two resting tops when it is released. On ACTION_DOWN, onTouchEvent records
 * whether the touch fell inside the handle's bounds, and only such gestures reach the
 * ViewDragHelper. The private callback then decides capture, clamps the vertical position, picks
 * the resting top on release and reports each new top to the SwipeListener. computeScroll drives
 * the settle animation frame by frame after a release.
 */
package com.zalvabex.uielements.ios11x;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;

public class SwipeDownView extends RelativeLayout {

    private ViewDragHelper dragHelper;
    private DragCallback dragCallback;
    private SwipeListener swipeListener;
    /**
     * Read only in tryCaptureView, so turning it off refuses new captures but does not stop a drag
     * already under way.
     */
    private boolean swipeAble = true;

    public SwipeDownView(Context context) {
        super(context);
        init();
    }

    public SwipeDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creates dragHelper instance and share its session with DragCallback
     */
    private void init() {
        dragCallback = new DragCallback();
        // A sensitivity of 1f keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
        setEnabled(true);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each call moves the settling view one step. It returns true until the target is reached,
        // so frames are re-posted only while it is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Whether the current gesture started on the handle
     */
    boolean touchOnHandle = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes every event, so touches do not fall through to views
        // behind it.
        if(!isEnabled()) return true;

        float x = event.getX();
        float y = event.getY();

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // save touch on handle to block any other touch
            View handle = findViewById(R.id.ios11x_lock_swipe_down_handle);
            // Edges are inclusive, and both sides are in this view's coordinates. The handle's
            // bounds are relative to this parent and the event coordinates are relative to this
            // view.
            if(handle.getBottom() >= y && handle.getTop() <= y
                    && handle.getLeft() <= x && x <= handle.getRight()) {
                touchOnHandle = true;
            } else {
                touchOnHandle = false;
            }
        }

        if(touchOnHandle) {
            // While dragHelper.continueSettling(true) returns true the event is not passed on, but it is still
            // consumed.
            if( !dragHelper.continueSettling(true) ) {
                try {
                    // This call may run tryCaptureView, the clamp and onViewReleased of the
                    // callback below.
                    dragHelper.processTouchEvent(event);
                } catch(Exception ex) {ex.printStackTrace(); }
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        // A down outside the handle returns false, so this view gets no further events of that
        // gesture.
        return false;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }


    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Set in tryCaptureView and cleared in onViewReleased, so a second pointer cannot capture
         * the handle mid-drag.
         */
        boolean handleCaptured = false;
        boolean settlingOpen = false; // true if the handle is settling to its lower position
        /**
         * Holds the last reported top, so repeated positions are not reported twice. Because it
         * starts at 0, a first move to top 0 is not reported.
         */
        int lastTop = 0;
        int lastHeight = 0;

        // vertical clamp: the handle may not go below the bottom of this view
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The limit is built from the child's current top plus dy, and it caps only the lower
            // side. Example: view 1000, handle 100, top 880, dy 50 gives 930, clamped to 900.
            int newTop = child.getTop() + dy;
            return Math.min(newTop, getHeight()-child.getHeight());
        }

        // the handle was released
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            int shadowTop = releasedChild.getHeight()*2;
            int normalTop = 0;
            int targetTop;

            // Example with a handle 100 high: any downward velocity goes to 200. Top 120 with yvel
            // -50 also goes to 200, while top 40 with yvel 0 returns to 0.
            if(yvel > 0 || releasedChild.getTop() >= releasedChild.getHeight() ) {
                targetTop = shadowTop;
            } else {
                targetTop = normalTop;
            }
            settlingOpen = targetTop == shadowTop;
            // This only starts the settle, and the motion itself runs through computeScroll, hence
            // the invalidate that follows.
            dragHelper.smoothSlideViewTo(releasedChild, 0, targetTop);

            ViewCompat.postInvalidateOnAnimation(SwipeDownView.this);
            handleCaptured = false;
        }

        // the handle position changed
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            if( swipeListener != null ) {
                // This check and the updates below run only while a listener is set.
                if(lastTop == changedView.getTop()) return;
                lastTop = changedView.getTop();
                lastHeight = changedView.getHeight();
                swipeListener.onSwipeChanged(lastTop, lastHeight, false);
            }
        }

        // decides whether the touched child may be captured
        @Override
        public boolean tryCaptureView(final View child, int pointerId) {
            // ensure dragHelper is not busy with another view. capture handle only
            if( child.getId() == R.id.ios11x_lock_swipe_down_handle &&
                    !handleCaptured && !dragHelper.continueSettling(true) && swipeAble ) {
                handleCaptured = true;
                return true;
            }
            return false;
        }

        // a child was captured
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }
    }


    /**
     * Receives the handle's top and height after each distinct move, and atTop is always false
     * from this class.
     */
    public interface SwipeListener {
        void onSwipeChanged(int top, int height, boolean atTop);
    }




}
