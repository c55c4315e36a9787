/*
 * Draws a horizontal battery icon: a rounded outline, a fill whose width follows the charge
 * percentage, an optional lightning bitmap while charging, and a small terminal cap on the right.
 * Callers pass status, level and scale through setBatteryState, which stores them and schedules a
 * redraw. onDraw derives every size from the view height and reads the state through isCharging
 * and getPercentage. Colours and the icon switch come from XML attributes read once at
 * construction.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import com.zalvabex.uielements.R;

/**
 * 重现 iOS 11 锁屏电池样式
 */

public class BatteryView extends View {
    private Paint paint;
    /**
     * Holds a BatteryManager status constant. It starts as discharging, so the fill uses
     * discharging colours until the first setBatteryState call.
     */
    private int state = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private int progress;
    private int maxProgress;
    /**
     * ARGB default: the outline and cap are semi-transparent white unless an attribute overrides
     * them.
     */
    private int frameColor = 0x90ffffff;
    private int dischargingColor = Color.WHITE;
    private int lowDischargingColor = 0xffec4e3e;
    private int chargingColor = 0xff76d571;
    private boolean showChargingIcon = false;
    private Bitmap chargingIcon;

    public BatteryView(Context context) {
        super(context);
        initAttributes(null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * The shared Paint is created on every path. The styled attributes and the charging bitmap are
     * read only when an AttributeSet is given, so a view built in code keeps the field defaults
     * and chargingIcon stays null.
     */
    private void initAttributes(AttributeSet attributeSet) {
        paint = new Paint();
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ios11BatteryView);
            frameColor = typedArray.getColor(R.styleable.ios11BatteryView_ios11BatteryViewFrameColor, frameColor);
            dischargingColor = typedArray.getColor(R.styleable.ios11BatteryView_ios11BatteryViewDischargingColor, dischargingColor);
            lowDischargingColor = typedArray.getColor(R.styleable.ios11BatteryView_ios11BatteryViewLowDischargingColor, lowDischargingColor);
            chargingColor = typedArray.getColor(R.styleable.ios11BatteryView_ios11BatteryViewChargingColor, chargingColor);
            showChargingIcon = typedArray.getBoolean(R.styleable.ios11BatteryView_ios11BatteryViewShowChargingIcon, showChargingIcon);

            chargingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ios11_charging);

            // recycle returns the TypedArray to the system pool, so it must follow the last read.
            typedArray.recycle();
        }
    }

    /**
     * state is compared against BatteryManager status constants, and progress/maxProgress form the
     * ratio read by getPercentage. postInvalidate allows this to be called from a non-UI thread.
     */
    public void setBatteryState(int state, int progress, int maxProgress) {
        this.state = state;
        this.progress = progress;
        this.maxProgress = maxProgress;

        postInvalidate();
    }

    /**
     * Only FULL and CHARGING count as charging. NOT_CHARGING, UNKNOWN and any unrecognised value
     * give false, so a full battery still gets the charging colour and icon.
     */
    public boolean isCharging() {
        switch (state) {
            case BatteryManager.BATTERY_STATUS_FULL:
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return true;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return false;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            default:
                return false;
        }
    }

    /**
     * The ratio is computed in double and then truncated. For example, 37 of 50 gives 74.0, which
     * becomes 74, and 1 of 3 gives 33.33, which becomes 33.
     */
    public int getPercentage() {
        return (int) (progress * 100.0 / maxProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();
        // All geometry scales with height. For a 30 px tall view, radius is 6, headH 15, stroke 2,
        // insetWidth 3, and the visible cap half-height 7.5.
        final float radius = height / 5f;
        final float headH = height / 2f;
        final float stroke = height / 15f;
        // Half a stroke plus a full stroke, so the fill sits inside the outline with a gap the
        // width of one stroke.
        final float insetWidth = stroke / 2f + stroke;
        final float headVisibleWidth = headH / 2f;

        paint.setAntiAlias(true);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);

        // The body leaves room on the right for the cap. Continuing the 30 px example with a width
        // of 60, the body spans x 2 to 53.25 (60 - 3.75 - 3).
        RectF rectF = new RectF(stroke, stroke, width - headH / 4f - insetWidth, height - stroke);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        int percentage = getPercentage();

        paint.setStyle(Paint.Style.FILL);

        // Fill width at 100%, which is the body width minus insetWidth on both sides. With the
        // body at 2..53.25 this is 45.25, so 50% fills 22.625 px starting at x 5.
        final float maxPercentWidth = rectF.right - insetWidth * 2f - rectF.left;
        final RectF percentRectF = new RectF(rectF.left + insetWidth, rectF.top + insetWidth, rectF.left + insetWidth + maxPercentWidth * percentage / 100f, rectF.bottom - insetWidth);

        // Colour priority: charging comes first, then the low colour below 20%, otherwise the
        // discharging colour.
        if (isCharging()) {
            paint.setColor(chargingColor);
        } else {
            if (getPercentage() < 20) {
                paint.setColor(lowDischargingColor);
            } else {
                paint.setColor(dischargingColor);
            }
        }

        // The corner radius is reduced by insetWidth so the fill corners follow the outline. It
        // stays positive, since radius is height/5 and insetWidth is height/10.
        canvas.drawRoundRect(percentRectF, radius - insetWidth, radius - insetWidth, paint);

        if (isCharging() && showChargingIcon && chargingIcon != null) {
            // The icon is scaled to the full view height at its own aspect ratio, then centred
            // over the full-charge fill area rather than over the current fill.
            final float imageWidth = (float) chargingIcon.getWidth() / chargingIcon.getHeight() * height;
            final Rect imageRect = new Rect(0, 0, chargingIcon.getWidth(), chargingIcon.getHeight());
            final RectF rect = new RectF(percentRectF.left + (maxPercentWidth - imageWidth) / 2f, 0, percentRectF.left + (maxPercentWidth + imageWidth) / 2f, height);

            canvas.drawBitmap(chargingIcon, imageRect, rect, paint);
        }

        // This clips to a strip at the far right, a quarter of headH wide and headH tall, centred
        // vertically. Filling a full-width rounded rect then leaves only its rounded right end
        // visible as the cap; in the 30 px example the strip is x 56.25..60, y 7.5..22.5.
        canvas.clipRect(new RectF(width - headH / 4f, headH - headVisibleWidth, width, headH + headVisibleWidth));
        paint.setColor(frameColor);
        canvas.drawRoundRect(new RectF(0, headH - headVisibleWidth, width, headH + headVisibleWidth), headVisibleWidth, headVisibleWidth, paint);
    }
}
