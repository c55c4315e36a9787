/*
 * Lets a handle child be dragged upward with ViewDragHelper and snaps it to one of two spots:
 * closed, with its bottom on the layout's bottom, or open, one handle height higher. Touches are
 * taken only when the down event lands inside the handle; the helper then moves it, and
 * DragCallback picks where to settle on release. The dragging, atTop and settled flags link the
 * callback to computeScroll. computeScroll steps the settle animation and reports onClosed, while
 * onOpened and onProgress come from position changes.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;

public class SwipeToControlCenterView extends RelativeLayout {

    /**
     * Created in each constructor. Its sensitivity of 0.5 makes it slower than the default of 1.0
     * to treat movement as a drag.
     */
    private ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    private DragCallback dragCallback;
    /**
     * Static, so every instance looks for a child with this same id.
     */
    private static int dragHandleId = R.id.ios11_lock_swipe_to_control_center_handle;
    /**
     * Set when a release starts a settle or when the open spot is reached. Cleared when
     * computeScroll reports onClosed.
     */
    private boolean settled = false;
    /**
     * Only checked when a drag is captured, so turning it off does not stop a drag already under
     * way.
     */
    private boolean swipeEnabled = true;

    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    boolean handleTouched = false;

    public SwipeToControlCenterView(Context context) {
        super(context);
        initDragHelper();
    }

    public SwipeToControlCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public SwipeToControlCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        dragCallback = new DragCallback();
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
    }

    /**
     * Stops any drag or settle, then moves the handle straight to the closed spot. Needs the
     * handle child to be present.
     */
    public void resetHandlePosition() {
        dragHelper.abort();
        View handle = findViewById(dragHandleId);
        handle.layout(handle.getLeft(), getHeight() - handle.getHeight(), handle.getRight(), getHeight());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Keeps the settle animation running frame by frame. Once it ends, onClosed fires once
        // after a release, and only if the handle is not at the top.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (!dragCallback.dragging && settled && !dragCallback.atTop && swipeListener != null) {
            settled = false;
            swipeListener.onClosed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether the gesture becomes a drag to take from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View theHandle = findViewById(dragHandleId);
                // Hit test in this layout's coordinates, with the edges counted as inside.
                if (theHandle != null && theHandle.getBottom() >= y && theHandle.getTop() <= y &&
                        theHandle.getLeft() <= x && x <= theHandle.getRight()) {
                    handleTouched = true;
                } else handleTouched = false;
                break;
        }

        if (handleTouched) {
            // While a settle is still running, events are not given to the helper, so the handle
            // cannot be grabbed mid-slide. Calling continueSettling here also advances that slide
            // by one step.
            if (!dragHelper.continueSettling(true)) {
                try {
                    dragHelper.processTouchEvent(event);
                } catch (Exception e) {
                    // An exception from the helper is printed, and the event still counts as
                    // handled.
                    e.printStackTrace();
                }
            }
            // Returning true for a handle touch keeps the rest of the gesture coming here.
            return true;
        } else return false;
    }

    public void setSwipeAble(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        boolean dragging = false;
        boolean atTop = false;
        int targetTop;

        /**
         * Adds dy to the current top and caps it so the handle cannot go below the closed spot;
         * upward movement has no cap. For example, with a layout of 1000 and a handle of 100, the
         * cap is 900, so top 900 with dy = +30 stays at 900.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.min(child.getTop() + dy, getHeight() - child.getHeight());
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The default Callback returns 0, so the handle never moves sideways.
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // If the drag already reached the open spot, no new target is chosen.
            if (atTop) return;
            // With a layout of 1000 and a handle of 100, the closed top is 900 and the opened top
            // is 800.
            int closedTop = getHeight() - releasedChild.getHeight();
            int openedTop = getHeight() - releasedChild.getHeight() * 2;

            // An upward fling or a drag of at least one handle height opens; a downward release only stays open past the open position
            if (yvel <= 0) {
                // Velocity is in px/s. An upward release at top 850 with yvel −200 has moved 50,
                // which is less than 100, and is no faster than 500, so it returns to 900. The
                // same release at −600 opens.
                if (Math.abs(yvel) > 500 || Math.abs(releasedChild.getTop() - closedTop) >= releasedChild.getHeight()) {
                    targetTop = openedTop;
                } else {
                    targetTop = closedTop;
                }
            } else {
                // A downward release stays open only if the bottom is at or above 800, that is,
                // the top is at or above 700 in the example.
                if (releasedChild.getBottom() <= openedTop) {
                    targetTop = openedTop;
                } else {
                    targetTop = closedTop;
                }
            }

            atTop = (targetTop == openedTop);

            // Starts the slide. The invalidate leads to computeScroll, which steps it each frame.
            dragHelper.smoothSlideViewTo(releasedChild, 0, targetTop);
            ViewCompat.postInvalidateOnAnimation(SwipeToControlCenterView.this);
            dragging = false;
            // Lets computeScroll report onClosed once the slide ends, unless the target was the
            // open spot.
            settled = true;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (swipeListener != null) {
                // Passes the handle's bottom and height. In the example the bottom is 1000 when
                // closed and 900 when open.
                swipeListener.onProgress(changedView.getBottom(), changedView.getHeight());
            }
            // The handle counts as open once the gap below it is at least one handle height; in
            // the example that is a bottom of 900 or less.
            if (getHeight() - changedView.getBottom() >= changedView.getHeight()) {
                atTop = true;
                // A settle ends at this position by itself; abort() while settling would report
                // the position again and re-enter this method.
                if (dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) dragHelper.abort();
                if (swipeListener != null) {
                    swipeListener.onOpened();
                }
                dragging = false;
                settled = true;
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Captures only the handle child, and only with no drag in progress, no settle running
            // and swiping on. atTop is cleared so the release logic runs for this drag.
            if (child.getId() == dragHandleId && !dragging && !dragHelper.continueSettling(true) && swipeEnabled) {
                dragging = true;
                atTop = false;
                return true;
            }
            return false;
        }
    }

    public interface SwipeListener {
        void onOpened();

        void onProgress(int bottom, int height);

        void onClosed();
    }
}
