/*
 * A vertical slider tile built on PressAnimatedView that shows a 0–100 progress as a bottom-up
 * fill inside a rounded rectangle, with an optional icon near the bottom. Dragging changes
 * progress relative to the press point. onPress records the start y and progress; onMove turns
 * vertical travel into a share of the view height, clamps it, redraws and notifies the
 * ProgressListener; onRelease clears the start values. setProgress clamps values set from code and
 * redraws without notifying the listener.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zalvabex.uielements.R;

/**
 * 滑杆
 */

public class PanelSeekBar extends PressAnimatedView {
    /**
     * Called with the clamped value only when a drag actually changes the progress.
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    private Bitmap icon;
    private Paint paint;
    private int progress = 0;
    private int backColor;
    private int progressColor;
    /**
     * startY and progressAtStart are set on press and used only by onMove until release.
     */
    private float startY;
    private int progressAtStart;
    private ProgressListener progressListener = null;

    public PanelSeekBar(Context context) {
        super(context);
        initAttributes(null);
    }

    public PanelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public PanelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attributeSet) {
        progressColor = getResources().getColor(R.color.ios11_panel_default_checked);
        backColor = getResources().getColor(R.color.ios11_panel_default_normal);

        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ios11PanelSeekBar);
            // Unlike the other attributes, the animation flag defaults to true here rather than to
            // the inherited value.
            animationEnabled = typedArray.getBoolean(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarAnimationAble, true);
            downAnimationDuration = typedArray.getInteger(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarDownAnimationDuration, downAnimationDuration);
            upAnimationDuration = typedArray.getInteger(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarUpAnimationDuration, upAnimationDuration);
            radius = typedArray.getDimensionPixelOffset(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarRadius, radius);

            progressColor = typedArray.getColor(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarProgressColor, progressColor);
            backColor = typedArray.getColor(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarBackColor, backColor);

            // The -1 default leaves icon null when the attribute is absent, and onDraw then skips
            // the icon.
            int iconRes = typedArray.getResourceId(R.styleable.ios11PanelSeekBar_ios11PanelSeekBarIcon, -1);

            if (iconRes != -1) {
                icon = BitmapFactory.decodeResource(getResources(), iconRes);
            }

            typedArray.recycle();
        }

        paint = new Paint();
    }

    @Override
    protected void onPress(float x, float y) {
        super.onPress(x, y);

        // Each move is measured from this point and added to the progress saved here, not to the
        // last moved value, so rounding does not build up over a drag.
        startY = y;
        progressAtStart = progress;
    }

    @Override
    protected void onMove(float x, float y) {
        super.onMove(x, y);

        int oldProgress = progress;
        // Upward movement (smaller y) is positive. In a 200 px tall view, moving up 50 px gives
        // 100*50/200 = 25 points; the int cast truncates toward zero, so 1.99 px gives 0.
        int incProgress = (int) ((100f * (startY - y)) / getHeight());

        // A move under one point leaves progress as it stands.
        if (incProgress == 0) {
            return;
        }

        progress = incProgress + progressAtStart;

        // Clamped into 0..100; for example, a start of 90 plus 25 is stored as 100.
        if (progress > 100) {
            progress = 100;
        }

        if (progress < 0) {
            progress = 0;
        }

        // The redraw and callback fire only on a real change, so repeated moves at a clamp limit
        // stay silent.
        if (oldProgress != progress) {
            postInvalidate();

            if (progressListener != null) {
                progressListener.onProgressChanged(progress);
            }
        }
    }

    @Override
    protected void onRelease(float x, float y) {
        super.onRelease(x, y);

        // Cleared after release; the next onPress sets fresh start values.
        startY = 0;
        progressAtStart = 0;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        paint.setColor(backColor);
        paint.setAntiAlias(true);

        // The same rounded rect is drawn twice: once in full with the background, then in the
        // progress colour clipped to the lower part, so the fill keeps the rounded bottom corners.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        canvas.save();

        // The clip top is height minus progress percent of height. At 40 in a 200 px view, the
        // fill covers y 120..200.
        canvas.clipRect(0, height - progress * height / 100f, width, height);

        paint.setColor(progressColor);
        paint.setAntiAlias(true);

        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // restore removes the clip so the icon is not cut to the fill.
        canvas.restore();

        if (icon != null) {
            // The icon box is the view minus radius on each side, capped at the bitmap's own size
            // so it is never enlarged, then reduced to the bitmap's ratio. In an 80x200 view with
            // radius 16, a 64x64 icon becomes 48x48 and is drawn at x 16..64, y 136..184.
            float iconWidth = width - radius * 2;
            float iconHeight = height - radius * 2;

            iconWidth = icon.getWidth() < iconWidth ? icon.getWidth() : iconWidth;
            iconHeight = icon.getHeight() < iconHeight ? icon.getHeight() : iconHeight;

            float ratio = (float) icon.getWidth() / icon.getHeight();

            if (iconWidth / iconHeight > ratio) {
                iconWidth = iconHeight * ratio;
            } else {
                iconHeight = iconWidth / ratio;
            }

            Rect drawRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            RectF showRect = new RectF((width - iconWidth) / 2, height - (radius + iconHeight), (width + iconWidth) / 2, height - radius);

            canvas.drawBitmap(icon, drawRect, showRect, paint);
        }
    }

    /**
     * No redraw is requested; the colour shows on the next draw.
     */
    public void setBackColor(int color) {
        backColor = color;
    }

    /**
     * Clamps to 0..100 like a drag, but does not call the listener. invalidate here must run on
     * the UI thread.
     */
    public void setProgress(int val) {
        if (val < 0) {
            val = 0;
        } else if (val > 100) {
            val = 100;
        }

        progress = val;
        invalidate();
    }

    /**
     * No redraw is requested; the colour shows on the next draw.
     */
    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }
}
