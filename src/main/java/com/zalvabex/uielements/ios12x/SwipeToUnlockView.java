package com.zalvabex.uielements.ios12x;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;

public class SwipeToUnlockView extends RelativeLayout {

    private static int handleId = R.id.ios12x_lock_swipe_to_unlock_handle;
    private static int indicatorId = R.id.ios12x_lock_indicator;

    private ViewDragHelper dragHelper;
    private DragCallback dragCallback;
    private SwipeListener swipeListener;
    private boolean protective = false;
    /**
     * This is set by a release or by the protective stop, and cleared by resetLayout or once
     * computeScroll has reported the outcome.
     */
    private boolean released = false;

    public SwipeToUnlockView(Context context) {
        super(context);
        init();
    }

    public SwipeToUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeToUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dragCallback = new DragCallback();
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
    }

    /**
     * Move to protected position
     */
    public void moveToProtectedPosition() {
        // This method does nothing unless protective.
        if(!protective) return;
        dragHelper.abort();
        // Marking the handle as captured blocks touch capture during the move. It also keeps
        // computeScroll from reporting while the handle moves.
        dragCallback.handleCaptured = true;
        dragCallback.atProtectedPosition = false;
        View handle = findViewById(handleId);
        // Example: view 800, handle 100 gives top 600 and bottom 700. That meets the protective
        // threshold exactly, so the position callback clears handleCaptured and reports
        // onSwipeComplete(true).
        int unlockTop = getHeight() - handle.getHeight() * 2;
        dragHelper.smoothSlideViewTo(handle, 0, unlockTop);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Set to bottom
     */
    public void resetLayout() {
        View indicator = findViewById(indicatorId);
        View handle = findViewById(handleId);
        indicator.setAlpha(1f);
        handle.setAlpha(1f);
        // Left is forced to 0 while right is kept, so the width becomes the old right value.
        handle.layout(
                0,
                getHeight() - handle.getHeight(),
                handle.getRight(),
                getHeight()
        );
        indicator.layout(
                0,
                getHeight() - indicator.getHeight(),
                indicator.getRight(),
                getHeight()
        );
        // stop any running drag
        dragHelper.abort();
        // Clearing released stops computeScroll from reporting until the next release.
        released = false;
    }

    public boolean isProtective() {
        return protective;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if(dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if( !dragCallback.handleCaptured && released ) {
            // settlement of the view is complete; its outcome is reported once
            released = false;
            if(dragCallback.atProtectedPosition && swipeListener != null && !protective) {
                // Only non-protective completions are reported here. Protective completion comes
                // from the position callback.
                swipeListener.onSwipeComplete(protective);
            }
            if(!dragCallback.atProtectedPosition && swipeListener != null) {
                // This is reported after a release that did not end at unlockTop.
                swipeListener.onSwipeCancel(protective);
            }
        }
    }

    public View getIndicatorView() {
        return findViewById(indicatorId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Whether the current gesture started on the handle
     */
    boolean touchOnHandle = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View handle = findViewById(handleId);
            // A missing handle counts as off the handle, and the gesture is passed through.
            if (handle != null && handle.getBottom() >= y && handle.getTop() <= y
                    && handle.getLeft() <= x && x <= handle.getRight()) {
                touchOnHandle = true;
            } else {
                touchOnHandle = false;
            }
        }

        if (touchOnHandle) {
            if (!dragHelper.continueSettling(true)) {
                try {
                    dragHelper.processTouchEvent(event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The gesture stays consumed even when the event could not be handed over.
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    public void setProtective(boolean protective) {
        this.protective = protective;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        boolean handleCaptured = false;
        /**
         * This is true after settling toward unlockTop or crossing the protective threshold. It is
         * cleared on every capture.
         */
        boolean atProtectedPosition = false;
        int targetTop;

        // vertical clamp: the handle may not go below the bottom of this view
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int newTop = child.getTop() + dy;
            return Math.min(newTop, getHeight() - child.getHeight());
        }

        /**
         * Decides where the handle settles after it is released
         *
         * @param releasedChild the captured view
         * @param xVel          x velocity
         * @param yVel          y velocity
         */
        @Override
        public void onViewReleased(View releasedChild, float xVel, float yVel) {
            // If protective and already parked, the method returns early, and handleCaptured and
            // released keep their values.
            super.onViewReleased(releasedChild, xVel, yVel);

            // When you are protected and already at protected position
            // never move again, so return from the method
            if (protective && atProtectedPosition) return;

            // default rest position. goes bottom of the screen
            int restTop = getHeight() - releasedChild.getHeight();

            // default unlock position; handle moves above the top
            int unlockTop = -releasedChild.getHeight();

            // Protected position; one handle height above the rest position
            if (protective) {
                // Example: view 800, handle 100. Rest is 700, protective unlock is 600, and the
                // normal unlock is -100.
                unlockTop = getHeight() - releasedChild.getHeight() * 2;
            }

            // Zero velocity takes the upward branch. Upward speed above 500 always unlocks. When
            // protective, a bottom at or above 600 parks the handle, and so does moving at least
            // one handle height. A top of 610 returns to rest, while 590 parks.
            if (yVel > 0) {
                /**
                 * User is moving down: stay at the protected position only when
                 * already above it, else go back to the bottom
                 */
                if (protective && releasedChild.getBottom() <= unlockTop) {
                    // Example: view 800, handle 100. A downward release stays parked only with
                    // bottom 600 or less.
                    targetTop = unlockTop;
                } else {
                    targetTop = restTop;
                }
            } else {
                /**
                 * User is moving up
                 */
                if (Math.abs(yVel) > 500) {
                    // fast fling: move to the unlock position
                    targetTop = unlockTop;
                } else if (protective) {
                    /**
                     * It seems this is a protected change
                     */
                    if (releasedChild.getBottom() <= unlockTop) {
                        // user has reached the protected position
                        targetTop = unlockTop;
                    } else {
                        /**
                         * Handle is released while on way to Fully Protected Mode
                         */
                        if (Math.abs(releasedChild.getTop() - restTop) < releasedChild.getHeight()) {
                            // too near to the bottom
                            targetTop = restTop;
                        } else {
                            // Move up
                            targetTop = unlockTop;
                        }
                    }
                } else {
                    /**
                     * Not protective
                     */
                    if (Math.abs(releasedChild.getTop() - restTop) < getHeight() / 8f) {
                        // moved less than one-eighth of the height: go back to the bottom
                        targetTop = restTop;
                    } else {
                        // Example: view 800, threshold 100. A release at top 590 (110 moved)
                        // unlocks, and one at 620 returns to rest.
                        targetTop = unlockTop;
                    }
                }
            }

            // If this is protective,
            // save the position in state, so that we can identify later
            atProtectedPosition = targetTop == unlockTop;

            // animate to the target
            dragHelper.smoothSlideViewTo(releasedChild, 0, targetTop);
            ViewCompat.postInvalidateOnAnimation(SwipeToUnlockView.this);
            handleCaptured = false;
            // Setting released lets computeScroll report once settling ends.
            released = true;
        }

        /**
         * Position change listener.
         * Moves the indicator with the handle and, when protective, cross-fades them
         */

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            View indicator = findViewById(indicatorId);
            if (swipeListener != null) {
                swipeListener.onSwipeChanged(changedView.getBottom(), changedView.getHeight(), protective);
            }
            if (protective) {
                // Example: view 800, handle 100, bottom 700. The offset is -50 and the fade is 1.
                // At rest the offset is 0, so the handle is invisible and the indicator opaque.
                int offset = (changedView.getBottom() - getHeight()) / 2;
                // Integer division truncates here, so 101 gives 50.
                float handleRefPointBottom = changedView.getHeight() / 2;
                // Calculate the fade factor
                float fadeFactor = Math.min(Math.abs(offset) / handleRefPointBottom, 1.0f);
                changedView.setAlpha(fadeFactor);
                indicator.setAlpha(1 - fadeFactor);

                // move label as we move handle
                indicator.layout(
                        indicator.getLeft(),
                        getHeight() - indicator.getHeight() + offset,
                        indicator.getRight(),
                        getHeight() + offset
                );

                // rule of protection - handle is at least its own height above the bottom
                if (getHeight() - changedView.getBottom() >= changedView.getHeight()) {
                    // Example: view 800, handle 100. This fires once the bottom reaches 700 or
                    // less.
                    atProtectedPosition = true;     // save for later
                    // A settle ends at this position by itself; abort() while settling would
                    // report the position again and re-enter this method.
                    if (dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) dragHelper.abort(); // stop the drag
                    handleCaptured = false;
                    released = true;
                    if (swipeListener != null) {    // notify the listener
                        swipeListener.onSwipeComplete(true);
                        return;
                    }
                }
            } else {
                // keep the label as per screen,
                // as we move handle we move with same magnitude
                indicator.layout(
                        indicator.getLeft(),
                        changedView.getBottom() - indicator.getHeight(),
                        indicator.getRight(),
                        changedView.getBottom()
                );

            }   // End if protective

        }   // End position change listener

        // decides whether the touched child may be captured
        @Override
        public boolean tryCaptureView(final View child, int pointerId) {
            // ensure dragHelper is not busy with another view. capture handle only
            if (child.getId() == R.id.ios12x_lock_swipe_to_unlock_handle &&
                    !handleCaptured && !dragHelper.continueSettling(true)) {
                handleCaptured = true;
                // Clearing this on capture lets each drag set its own outcome.
                atProtectedPosition = false;
                return true;
            }
            return false;
        }

        // horizontal clamp
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        // a child was captured
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

    }

    public interface SwipeListener {
        void onSwipeChanged(int bottom, int height, boolean protective);

        void onSwipeComplete(boolean protective);

        void onSwipeCancel(boolean protective);
    }
}
