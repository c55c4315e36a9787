/*
 * Keeps the children in reverse order, bottom card first, so the top card is added last and drawn
 * over the others; levelOf turns a child index back into a depth, 0 for the top. setAdapter
 * rebuilds the children, then onMeasure and onLayout shift each level down by peekOffset and in by
 * sideInset on both sides. At density 2 these are 16 and 20 px, so a level-2 card sits 32 px lower
 * and is 80 px narrower.
 */
package com.fendarex.lockscreen12.witget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Shows the first rows of an adapter as overlapping cards: the first card on top and, when
 * collapsed, up to two more peeking out below it, each a little lower and narrower. Not collapsed,
 * only the first card is shown. The cards take no touches of their own, so a tap reaches the row.
 */
public class StackLayout extends ViewGroup {
    private static final int MAX_PEEKING = 2;
    private final int peekOffset;
    private final int sideInset;

    public StackLayout(Context context) {
        this(context, null);
    }

    public StackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        peekOffset = (int) (8 * density);
        sideInset = (int) (10 * density);
    }

    /**
     * Rebuilds the cards from the adapter, reusing the current card views as convert views.
     */
    public void setAdapter(Adapter adapter, boolean collapsed) {
        View[] oldCards = new View[getChildCount()];
        for (int i = 0; i < oldCards.length; i++) {
            // Children are added bottom card first, so child i holds the card of level count-1-i.
            oldCards[oldCards.length - 1 - i] = getChildAt(i);
        }
        removeAllViews();
        // Collapsed shows up to three cards, otherwise one; an empty adapter leaves no children
        // and a measured height of just the padding.
        int count = Math.min(adapter.getCount(), collapsed ? MAX_PEEKING + 1 : 1);
        for (int level = count - 1; level >= 0; level--) {
            // oldCards is indexed by level, so the previous top card is offered to the new top
            // row; levels that did not exist before get null.
            View convertView = level < oldCards.length ? oldCards[level] : null;
            addView(adapter.getView(level, convertView, this));
        }
    }

    private int levelOf(int childIndex) {
        return getChildCount() - 1 - childIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int level = levelOf(i);
            View card = getChildAt(i);
            // Width 400 with no padding at density 2: level 0 gets 400, level 2 gets 320; a row
            // too narrow for the insets gives width 0 instead of a negative size.
            int cardWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight() - 2 * level * sideInset);
            card.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The furthest reach counts: a 100 px top card with a 90 px level-2 card 32 px down
            // gives 122.
            height = Math.max(height, level * peekOffset + card.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int level = levelOf(i);
            View card = getChildAt(i);
            // The right edge mirrors the left inset because the measured width already lost
            // sideInset on both sides.
            int left = getPaddingLeft() + level * sideInset;
            int top = getPaddingTop() + level * peekOffset;
            card.layout(left, top, left + card.getMeasuredWidth(), top + card.getMeasuredHeight());
        }
    }
}
