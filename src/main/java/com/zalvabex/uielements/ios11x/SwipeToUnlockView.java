package com.zalvabex.uielements.ios11x;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvabex.uielements.R;

public class SwipeToUnlockView extends RelativeLayout {

    /**
     * The static ids are the only links to the layout. Both children must exist there for the
     * indicator and release code to work.
     */
    private static int handleId = R.id.ios11x_lock_swipe_to_unlock_handle;
    private static int indicatorId = R.id.ios11x_lock_indicator;

    private ViewDragHelper dragHelper;
    private DragCallback dragCallback;
    private SwipeListener swipeListener;
    private boolean protective = false;
    /**
     * This is set by a release or by the protective stop, and cleared once computeScroll has
     * reported the outcome.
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

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The outcome is reported once after a release, and only while no drag is captured.
        if(dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if( !dragCallback.handleCaptured && released ) {
            released = false;
            // settlement of the view is complete
            if(dragCallback.atProtectedPosition && swipeListener != null && !protective) {
                // Only non-protective completions are reported here. Protective completion is
                // reported from the position callback.
                swipeListener.onSwipeComplete(protective);
            }
            if(!dragCallback.atProtectedPosition && swipeListener != null) {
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

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            View handle = findViewById(handleId);
            // A missing handle counts as a touch off the handle, so the gesture is passed through.
            if(handle != null && handle.getBottom() >= y && handle.getTop() <= y
                    && handle.getLeft() <= x && x <= handle.getRight() ) {
                touchOnHandle = true;
            } else {
                touchOnHandle = false;
            }
        }

        if(touchOnHandle) {
            if( !dragHelper.continueSettling(true) ) {
                try {
                    dragHelper.processTouchEvent(event);
                } catch(Exception ex) {ex.printStackTrace();  return true;}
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
        int targetTop;
        boolean handleCaptured = false;
        /**
         * This is true when the last settle target was unlockTop, or when the protective threshold
         * was crossed. It is cleared on every new capture.
         */
        boolean atProtectedPosition = false;

        // vertical clamp: the handle may not go below the bottom of this view
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int newTop = child.getTop() + dy;
            return Math.min(newTop, getHeight()-child.getHeight());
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

        /**
         * Decides where the handle settles after it is released
         * @param releasedChild the captured view
         * @param xvel  x velocity
         * @param yvel  y velocity
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // When protective and already parked, the method returns early. In that case
            // handleCaptured and released are left unchanged.
            super.onViewReleased(releasedChild, xvel, yvel);

            // When you are protected and already at protected position
            // never move again, so return from the method
            if(protective && atProtectedPosition) return;

            // default rest position. goes bottom of the screen
            int restTop = getHeight() - releasedChild.getHeight();

            // default unlock position; handle moves above the top
            int unlockTop = -releasedChild.getHeight();

            // Protected position; one handle height above the rest position
            if(protective) {
                // Example: view 800, handle 100. Rest top is 700, protective unlock top is 600,
                // and the normal unlock top is -100.
                unlockTop = getHeight() - releasedChild.getHeight() * 2;
            }

            targetTop = restTop;

            // Zero velocity is treated as upward. A downward release goes to rest, unless it is
            // protective with the bottom at or above unlockTop. Upward speed above 500 always goes
            // to unlockTop. When protective, a bottom at or above 600 (a top of 500 or less) also
            // goes there.
            if (yvel <= 0) {
                // handle is moving up
                if (Math.abs(yvel) > 500) {
                    // fast fling: move to the unlock position
                    targetTop = unlockTop;
                } else if (protective && releasedChild.getBottom() <= unlockTop) {
                    // user has reached the protected position
                    targetTop = unlockTop;
                } else {
                    targetTop = restTop;
                    // Example: view 800, rest 700, threshold 100. A release at top 620 returns to
                    // rest and one at 590 unlocks. In protective mode the threshold is one handle
                    // height, so a top of 610 returns and 590 moves up.
                    if(!protective) {
                        // moved less than one-eighth of the height: go back to the bottom
                        if(Math.abs(releasedChild.getTop() - restTop) < getHeight()/8f) {
                            targetTop = restTop;
                        } else {
                            targetTop = unlockTop;
                        }
                    } else if( Math.abs(releasedChild.getTop() - restTop) < releasedChild.getHeight()) {
                        // moved less than one handle height: go back to the bottom
                        targetTop = restTop;
                    } else {
                        targetTop = unlockTop;
                    }
                }
            } else if (protective && releasedChild.getBottom() <= unlockTop) {
                // moving down while above the protected position: settle there
                targetTop = unlockTop;
            }

            // If this is protective,
            // save the position in state, so that we can identify later
            atProtectedPosition = targetTop == unlockTop;

            // animate to the target
            dragHelper.smoothSlideViewTo(releasedChild, 0, targetTop);
            ViewCompat.postInvalidateOnAnimation(SwipeToUnlockView.this);
            handleCaptured = false;
            // Setting released lets computeScroll report the outcome once settling finishes.
            released = true;
        }

        /**
         * Position change listener.
         * Moves the indicator with the handle and, when protective, cross-fades them
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            View label = findViewById(indicatorId);

            if(swipeListener != null) {
                swipeListener.onSwipeChanged(changedView.getBottom(), changedView.getHeight(), protective);
            }
            if(protective) {
                // The offset is half the distance from the handle bottom to the view bottom, and
                // it is negative above. Example: view 800, handle 100, bottom 700. The offset is
                // -50 and the fade is 50/50 = 1, so at rest the handle is invisible and the label
                // is opaque.
                int offset = (changedView.getBottom() - getHeight())/2;
                // Integer division truncates here, so a handle 101 tall gives 50.
                float handleRefPointBottom = changedView.getHeight()/2;
                float fadeFactor = Math.min( Math.abs(offset)/handleRefPointBottom, 1.0f );
                changedView.setAlpha( fadeFactor );
                label.setAlpha(1-fadeFactor);

                // move label as we move handle
                label.layout(label.getLeft(),
                        getHeight()-label.getHeight() + offset,
                        label.getRight(),
                        getHeight() + offset );

                // rule of protection - handle is at least its own height above the bottom
                if(getHeight()-changedView.getBottom() >= changedView.getHeight()) {
                    atProtectedPosition = true;             // save for later
                    // A settle ends at this position by itself; abort() while settling would
                    // report the position again and re-enter this method.
                    if (dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) dragHelper.abort(); // stop the drag
                    handleCaptured = false;
                    released = true;
                    if(swipeListener != null) {             // notify the listener
                        swipeListener.onSwipeComplete(true);
                        return;
                    }
                }
            } else {
                // keep the label as per screen,
                // as we move handle we move with same magnitude
                label.layout(label.getLeft(),
                        changedView.getBottom() - label.getHeight(),
                        label.getRight(),
                        changedView.getBottom() );

            }   // End if protective

        }   // End position change listener

        // decides whether the touched child may be captured
        @Override
        public boolean tryCaptureView(final View child, int pointerId) {
            // ensure dragHelper is not busy with another view. capture handle only
            if( child.getId() == R.id.ios11x_lock_swipe_to_unlock_handle &&
                    !handleCaptured && !dragHelper.continueSettling(true) ) {
                handleCaptured = true;
                // Clearing this on capture means each drag decides its own outcome.
                atProtectedPosition = false;
                return true;
            }
            return false;
        }

    }

    public interface SwipeListener {
        void onSwipeChanged(int bottom, int height, boolean protective);
        void onSwipeComplete(boolean protective);
        void onSwipeCancel(boolean protective);
    }
}
