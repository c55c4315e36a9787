/*
 * ViewDragHelper moves only the card, clamped between -actionsWidth and 0, and each move is stored
 * in cardLeft for onLayout to reapply. On release the card settles to one end, computeScroll steps
 * that settle every frame, and when the helper goes idle updateState tells the delegate whether
 * the card rests open or closed. actionsWidth comes from the last onMeasure, so drags and state
 * checks rely on a measure pass. With no children getCard returns null and onMeasure throws.
 */
package com.zalvabex.uielements;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row that slides open sideways. The last child is the card: it fills the row and is drawn
 * on top. The children before it are the actions: they lie underneath, side by side in their
 * order, ending at the right edge, as high as the card. Dragging the card to the left reveals
 * them. Children take no margins. Taps still reach the click listeners of the card, the actions
 * and this layout; only a sideways drag is taken over.
 */
public class SwipeItemLayout extends ViewGroup {

    private ViewDragHelper dragHelper;
    private SwipeDelegate delegate;
    /**
     * Changes only in updateState, so it holds the last state reported to the delegate, not where
     * the card is mid-drag.
     */
    private boolean opened = false;
    /**
     * The card's left edge, kept so that a layout pass does not move it back.
     */
    private int cardLeft = 0;
    private int actionsWidth = 0;
    /**
     * The x of the last ACTION_DOWN seen in onInterceptTouchEvent; onTouchEvent measures the drag
     * from it.
     */
    private float downX;

    public SwipeItemLayout(Context context) {
        super(context);
        init();
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    private View getCard() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View card = getCard();
        measureChild(card, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(card.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(card.getMeasuredHeight(), heightMeasureSpec);
        int actionHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Reset before summing because onMeasure can run many times; actions of 80 and 120 px give
        // 200.
        actionsWidth = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View action = getChildAt(i);
            action.measure(getChildMeasureSpec(widthMeasureSpec, 0, action.getLayoutParams().width), actionHeightSpec);
            actionsWidth += action.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Actions are placed leftwards from the right edge in reverse child order: in a 1000 px
        // row with actions of 80 and 120 px, the second spans 880 to 1000 and the first 800 to
        // 880.
        int right = width;
        for (int i = getChildCount() - 2; i >= 0; i--) {
            View action = getChildAt(i);
            action.layout(right - action.getMeasuredWidth(), 0, right, height);
            right -= action.getMeasuredWidth();
        }
        // If the actions got narrower, a card left further open than the new width is pulled back
        // to -actionsWidth.
        cardLeft = Math.max(cardLeft, -actionsWidth);
        getCard().layout(cardLeft, 0, cardLeft + width, height);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling moves the card one frame along and returns false once the settle ends;
        // the helper then goes idle, which runs updateState.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Only the x distance since the down counts. Past the slop, super gets an ACTION_CANCEL
        // copy so a pressed state or pending click of this layout ends; within it, super sees the
        // real event and clicks on the row still work.
        if (Math.abs(event.getX() - downX) > dragHelper.getTouchSlop()) {
            // A sideways drag: it is no tap, and the list must not scroll away with it.
            getParent().requestDisallowInterceptTouchEvent(true);
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The card scrolls right (opens) until the actions show and left (closes) until it is back, so
     * a pager above leaves those drags to it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // With actionsWidth 200: closed at 0 it answers true for a positive direction and false
        // for a negative one; fully open at -200, the reverse.
        return direction > 0 ? cardLeft > -actionsWidth : cardLeft < 0;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Puts the card back at once.
     */
    public void close() {
        dragHelper.abort();
        View card = getCard();
        // offsetLeftAndRight moves the card without a layout pass; cardLeft is reset as well so
        // the next layout keeps it at 0.
        card.offsetLeftAndRight(-card.getLeft());
        cardLeft = 0;
        updateState();
    }

    /**
     * Slides the card back.
     */
    public void closeWithAnim() {
        // smoothSlideViewTo returns false when the card already rests at 0; otherwise the settle
        // runs through computeScroll and ends in updateState once the helper is idle.
        if (dragHelper.smoothSlideViewTo(getCard(), 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setDelegate(SwipeDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Reports a card that came to rest fully open or closed.
     */
    private void updateState() {
        int left = getCard().getLeft();
        if (left == 0 && opened) {
            opened = false;
            if (delegate != null) {
                delegate.onClosed(this);
            }
        } else if (left == -actionsWidth && actionsWidth > 0 && !opened) {
            opened = true;
            if (delegate != null) {
                delegate.onOpened(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getCard();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return actionsWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With actionsWidth 200, a left of -250 becomes -200 and 30 becomes 0; with no actions
            // the card cannot move at all.
            return Math.max(-actionsWidth, Math.min(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Fires once per departure from the closed position: only while the stored left is
            // still 0 and the card now lies left of it.
            if (cardLeft == 0 && changedView.getLeft() < 0 && delegate != null) {
                delegate.onStartOpen(SwipeItemLayout.this);
            }
            cardLeft = changedView.getLeft();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides; otherwise the card goes to the nearer end.
            boolean open = xvel < -500 || (xvel <= 500 && releasedChild.getLeft() < -actionsWidth / 2);
            // With actionsWidth 200 and no fling, a release at -120 opens (past -100) and at -80
            // closes; a velocity beyond 500 either way decides regardless of position.
            dragHelper.settleCapturedViewAt(open ? -actionsWidth : 0, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeItemLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                updateState();
            }
        }
    }

    public interface SwipeDelegate {
        void onOpened(SwipeItemLayout layout);

        void onClosed(SwipeItemLayout layout);

        void onStartOpen(SwipeItemLayout layout);
    }
}
