/*
 * A rounded-rectangle toggle tile built on PressAnimatedView. It fills its bounds with one of two
 * background colours and draws one of two icons, centred and scaled to fit, chosen by the checked
 * flag. XML attributes set the inherited press-animation switch and durations, the corner radius,
 * the colours and the icons; if only one icon is supplied, it serves both states. Every setter
 * except setIconResources stores its value and calls postInvalidate, and onDraw reads the fields
 * on the next pass.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zalvabex.uielements.R;

public class PanelButton extends PressAnimatedView {
    /**
     * Paired fields: the checked* values apply while checked is true, and the normal* values apply
     * otherwise.
     */
    protected int checkedBackColor;
    protected Bitmap checkedIconBitmap;
    protected boolean checked = false;
    protected int normalBackColor;
    protected Bitmap normalIconBitmap;
    protected Paint paint;

    public PanelButton(Context context) {
        super(context);
        initAttributes(null);
    }

    public PanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public PanelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * 初始化参数
     */
    private void initAttributes(AttributeSet attributeSet) {
        // Defaults come from colour resources, so a view built without attributes still has both
        // backgrounds.
        checkedBackColor = getResources().getColor(R.color.ios11_panel_default_checked);
        normalBackColor = getResources().getColor(R.color.ios11_panel_default_normal);

        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ios11PanelButton);

            // These four fields are inherited from PressAnimatedView. Each attribute falls back to
            // the value the parent already holds.
            animationEnabled = typedArray.getBoolean(R.styleable.ios11PanelButton_ios11PanelButtonAnimationAble, animationEnabled);
            downAnimationDuration = typedArray.getInteger(R.styleable.ios11PanelButton_ios11PanelButtonDownAnimationDuration, downAnimationDuration);
            upAnimationDuration = typedArray.getInteger(R.styleable.ios11PanelButton_ios11PanelButtonUpAnimationDuration, upAnimationDuration);
            radius = typedArray.getDimensionPixelOffset(R.styleable.ios11PanelButton_ios11PanelButtonRadius, radius);
            checkedBackColor = typedArray.getColor(R.styleable.ios11PanelButton_ios11PanelButtonCheckedBackColor, checkedBackColor);
            normalBackColor = typedArray.getColor(R.styleable.ios11PanelButton_ios11PanelButtonNormalBackColor, normalBackColor);

            // getResourceId returns the -1 default when the attribute is absent, and the checks
            // below rely on that.
            int checkedIconRes = typedArray.getResourceId(R.styleable.ios11PanelButton_ios11PanelButtonCheckedIcon, -1);
            int normalIconRes = typedArray.getResourceId(R.styleable.ios11PanelButton_ios11PanelButtonNormalIcon, -1);

            if (checkedIconRes != -1) {
                if (normalIconRes != 1) {
                    checkedIconBitmap = BitmapFactory.decodeResource(getResources(), checkedIconRes);
                }
            }

            if (normalIconRes != -1) {
                normalIconBitmap = BitmapFactory.decodeResource(getResources(), normalIconRes);
            }

            // If exactly one icon was decoded, it is reused for the other state, so toggling keeps
            // an icon on screen. When both or neither exist, nothing changes here.
            if (checkedIconBitmap != null && normalIconBitmap == null) {
                normalIconBitmap = checkedIconBitmap;
            } else if (checkedIconBitmap == null && normalIconBitmap != null) {
                checkedIconBitmap = normalIconBitmap;
            }

            typedArray.recycle();
        }

        // onDraw reuses this single Paint and sets its colour on each pass.
        paint = new Paint();
    }

    /**
     * 设置Icon资源
     */
    public void setIconResources(int normalId, int checkedId) {
        normalIconBitmap = BitmapFactory.decodeResource(getResources(), normalId);
        checkedIconBitmap = BitmapFactory.decodeResource(getResources(), checkedId);
    }

    public int getCheckedBackColor() {
        return checkedBackColor;
    }

    public Bitmap getCheckedIconBitmap() {
        return checkedIconBitmap;
    }

    public int getNormalBackColor() {
        return normalBackColor;
    }

    public Bitmap getNormalIconBitmap() {
        return normalIconBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();

        // The normal colour is set first and replaced only when checked, so the paint always
        // starts each pass with the right background.
        paint.setColor(normalBackColor);
        paint.setAntiAlias(true);

        Bitmap bitmap;
        if (checked) {
            paint.setColor(checkedBackColor);
            bitmap = checkedIconBitmap;
        } else {
            bitmap = normalIconBitmap;
        }

        // The draw filter turns on anti-aliasing and bitmap filtering for every later draw on this
        // canvas, smoothing the scaled icon.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        canvas.save();

        if (bitmap != null) {
            // The icon area is the view shrunk by radius on every side, then reduced along one
            // axis to keep the bitmap's ratio. In a 100x100 view with radius 20 the area is 60x60;
            // a 2:1 icon becomes 60x30, placed at x 20..80 and y 35..65.
            float showWidth = width - radius * 2;
            float showHeight = height - radius * 2;

            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();

            // A wider-than-icon area is narrowed to match the icon; otherwise the height is
            // reduced.
            if (showWidth / showHeight > ratio) {
                showWidth = showHeight * ratio;
            } else {
                showHeight = showWidth / ratio;
            }

            Rect drawRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF showRect = new RectF((width - showWidth) / 2, (height - showHeight) / 2, (width + showWidth) / 2, (height + showHeight) / 2);

            canvas.restore();

            // Opaque white is used because drawBitmap applies the paint's alpha, so the icon is
            // drawn at full opacity whatever background alpha was set.
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(bitmap, drawRect, showRect, paint);
        }
    }

    /**
     * This only stores the flag and redraws; no listener is notified.
     */
    public void setChecked(boolean flag) {
        checked = flag;
        postInvalidate();
    }

    public void setCheckedBackColor(int color) {
        checkedBackColor = color;
        postInvalidate();
    }

    public void setCheckedIconBitmap(Bitmap bitmap) {
        checkedIconBitmap = bitmap;
        postInvalidate();
    }

    public void setCheckedIconRes(int checkedIconRes) {
        checkedIconBitmap = BitmapFactory.decodeResource(getResources(), checkedIconRes);
        postInvalidate();
    }

    public void setNormalBackColor(int color) {
        normalBackColor = color;
        postInvalidate();
    }

    public void setNormalIconBitmap(Bitmap bitmap) {
        normalIconBitmap = bitmap;
        postInvalidate();
    }

    public void setNormalIconRes(int normalIconRes) {
        normalIconBitmap = BitmapFactory.decodeResource(getResources(), normalIconRes);
        postInvalidate();
    }
}
