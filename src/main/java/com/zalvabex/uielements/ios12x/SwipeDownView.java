package com.zalvabex.uielements.ios12x;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;

/**
 * Drag container for the child with id ios12x_lock_swipe_down_handle. Only that child can be
 * captured, and it can only be dragged vertically, up to a bottom limit.
 */
public class SwipeDownView extends RelativeLayout {

    private ViewDragHelper dragHelper;
    private DragCallback dragCallback;
    private SwipeListener swipeListener;
    /**
     * This flag is read only when a drag is about to be captured. Clearing it does not end a drag
     * that is in progress.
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
        dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
        setEnabled(true);
    }

    /**
     * Stops any drag and puts the handle back at the top, fully visible
     */
    public void resetHandle() {
        // Any exception, such as one from a missing handle, is printed and ignored.
        try {
            dragHelper.abort();
            // abort() ends a drag without a release callback, so the capture is cleared here.
            dragCallback.handleCaptured = false;
            View view = findViewById(R.id.ios12x_lock_swipe_down_handle);
            // This class never changes the handle's alpha itself, so this reset only undoes
            // changes made elsewhere.
            view.setAlpha(1f);
            // Moving the handle this way sends no listener callback and leaves lastTop unchanged.
            view.layout(
                    view.getLeft(),
                    0,
                    view.getRight(),
                    view.getHeight()
            );

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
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
        // A disabled view still consumes the event, so touches do not reach views behind it.
        if(!isEnabled()) return true;

        float x = event.getX();
        float y = event.getY();

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // save touch on handle to block any other touch
            View handle = findViewById(R.id.ios12x_lock_swipe_down_handle);
            // The handle child is required, and its edges count as inside. The result is set only
            // on ACTION_DOWN and holds for the whole gesture.
            if(handle.getBottom() >= y && handle.getTop() <= y
                    && handle.getLeft() <= x && x <= handle.getRight()) {
                touchOnHandle = true;
            } else {
                touchOnHandle = false;
            }
        }

        // Gestures that started off the handle return false, so they pass to the views below.
        if(touchOnHandle) {
            if( !dragHelper.continueSettling(true) ) {
                try {
                    dragHelper.processTouchEvent(event);
                } catch(Exception ex) {ex.printStackTrace(); }
            }
            return true;
        }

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
         * Set on capture and cleared on release or by resetHandle. A second capture is refused
         * while it is set.
         */
        boolean handleCaptured = false;
        boolean settlingOpen = false; // true if the handle is settling to its lower position
        int lastTop = 0;
        int lastHeight = 0;

        // vertical clamp: the handle may not go below the bottom of this view
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int newTop = child.getTop() + dy;
            // Example: view 800, handle 100. Any new top above 700 becomes 700, and there is no
            // limit upward.
            return Math.min(newTop, getHeight()-child.getHeight());
        }

        // a child was captured
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        // the handle was released
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // Example: handle 100. A release at top 100, or any downward release, settles at 200.
            // A release at top 99 moving up returns to 0.
            int shadowTop = releasedChild.getHeight()*2;
            int normalTop = 0;
            int targetTop;

            if(yvel > 0 || releasedChild.getTop() >= releasedChild.getHeight() ) {
                targetTop = shadowTop;
            } else {
                targetTop = normalTop;
            }
            settlingOpen = targetTop == shadowTop;
            dragHelper.smoothSlideViewTo(releasedChild, 0, targetTop);

            ViewCompat.postInvalidateOnAnimation(SwipeDownView.this);
            handleCaptured = false;
        }

        // the handle position changed
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            if( swipeListener != null ) {
                // Repeated tops are skipped. lastTop starts at 0 and is tracked only while a
                // listener is set.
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
            if( child.getId() == R.id.ios12x_lock_swipe_down_handle &&
                    !handleCaptured && !dragHelper.continueSettling(true) && swipeAble ) {
                handleCaptured = true;
                return true;
            }
            return false;
        }
    }


    public interface SwipeListener {
        /**
         * This class always passes false for atTop.
         */
        void onSwipeChanged(int top, int height, boolean atTop);
    }

}
