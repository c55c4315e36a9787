/*
 * A circular passcode key: a filled circle whose colour reflects a pressed flag, with a number and
 * a row of letters stacked near the middle. Sizes are derived from the circle radius at draw time,
 * and text is set in the FontLoader typeface. onTouchEvent sets pressed on down and clears it on
 * up or cancel; the stored click listener fires on the down event. Attributes set the texts,
 * colours and the maximum number height, and only setNumberValue among the setters requests a
 * redraw.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvabex.uielements.FontLoader;
import com.zalvabex.uielements.R;

/**
 * 自定义个圆圈
 */

public class PassCodeView extends View {
    private String letterValue = "";
    private int numberValue = 0;
    private int numberColor = Color.parseColor("#FFFFFF");
    private int letterColor = Color.parseColor("#FFFFFF");
    private int normalBackColor = Color.parseColor("#20FFFFFF");
    private int pressedBackColor = Color.parseColor("#90FFFFFF");
    private Paint paint;
    /**
     * Pixel cap on the number's text size. The XML value is read as a dimension pixel size.
     */
    private int maxTextHeight = 100;

    /**
     * Percentages of rectRadius (sqrt(3) times the circle radius) that place and size the number
     * and letter blocks.
     */
    private int numberPercent = 55;
    private int numberOffsetPercent = 12;
    private int letterHeightPercent = 16;
    private int letterOffsetPercent = 2;
    private View.OnClickListener clickListener = null;
    /**
     * Recorded on touch down and zeroed on up or cancel.
     */
    private float downX, downY;
    private long downTime;
    private boolean pressed = false;

    public PassCodeView(Context context) {
        super(context);

        initAttributes(null);
    }

    private void initAttributes(AttributeSet attributeSet) {
        paint = new Paint();
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ios11PassCodeView);

            String letterValueStr = typedArray.getString(R.styleable.ios11PassCodeView_ios11PassCodeViewLetterValue);
            // getString returns null when the attribute is absent, and the empty default is kept
            // in that case.
            letterValue = letterValueStr == null ? letterValue : letterValueStr;

            numberValue = typedArray.getInteger(R.styleable.ios11PassCodeView_ios11PassCodeViewNumberValue, numberValue);

            numberColor = typedArray.getColor(R.styleable.ios11PassCodeView_ios11PassCodeViewNumberColor, numberColor);
            letterColor = typedArray.getColor(R.styleable.ios11PassCodeView_ios11PassCodeViewLetterColor, letterColor);
            normalBackColor = typedArray.getColor(R.styleable.ios11PassCodeView_ios11PassCodeViewNormalBackColor, normalBackColor);
            pressedBackColor = typedArray.getColor(R.styleable.ios11PassCodeView_ios11PassCodeViewPressedBackColor, pressedBackColor);
            maxTextHeight = typedArray.getDimensionPixelSize(R.styleable.ios11PassCodeView_ios11PassCodeViewMaxTextHeight, maxTextHeight);

            typedArray.recycle();
        }
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    public int getLetterColor() {
        return letterColor;
    }

    public String getLetterValue() {
        return letterValue;
    }

    public int getMaxTextHeight() {
        return maxTextHeight;
    }

    public int getNormalBackColor() {
        return normalBackColor;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getNumberPercent() {
        return numberPercent;
    }

    public int getNumberValue() {
        return numberValue;
    }

    public int getPressedBackColor() {
        return pressedBackColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);

        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Half the smaller side, so the circle fits non-square bounds.
        float radius = centerX < centerY ? centerX : centerY;

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? pressedBackColor : normalBackColor);
        canvas.drawCircle(centerX, centerY, radius - 0.5f, paint);

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);

        // Worked example with radius 60: rectRadius is about 103.92, the number block is 57.16
        // tall and shifted down 12.47, the letter block is 16.63 tall, and the gap between them is
        // 2.08. Relative to centerY, the number spans -39.49..17.67 and the letters 19.75..36.38.
        float rectRadius = (float) Math.sqrt(3) * radius;
        float numberBlockHeight = rectRadius * numberPercent / 100;
        float numberBlockYOffset = rectRadius * numberOffsetPercent / 100;
        float letterBlockHeight = rectRadius * letterHeightPercent / 100;
        float letterBlockOffset = rectRadius * letterOffsetPercent / 100;

        //数字
        RectF numberBlockRect = new RectF(centerX - radius / 2f, centerY - rectRadius / 2f + numberBlockYOffset, centerX + radius / 2f, centerY - rectRadius / 2f + numberBlockHeight + numberBlockYOffset);

        paint.setStyle(Paint.Style.STROKE);

        // Both text blocks are radius wide and centered on centerX. The text size equals the block
        // height, capped at maxTextHeight for the number.
        paint.setTextSize(Math.min(numberBlockRect.height(), maxTextHeight));

        // toBaseLine puts the text's top..bottom metric span in the middle of the block. fm.top is
        // negative and fm.bottom positive, so the baseline is the block centre minus the midpoint
        // of those metrics.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float toBaseLine = (numberBlockRect.bottom + numberBlockRect.top - fm.bottom - fm.top) / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(numberColor);

        // The typeface is fetched from the FontLoader singleton on every draw, using the
        // application context.
        Typeface typeface = FontLoader.getInstance().getTypeface(getContext().getApplicationContext());

        paint.setTypeface(typeface);

        // String concatenation renders the int, so negative values print with a minus sign.
        canvas.drawText("" + numberValue, numberBlockRect.centerX(), toBaseLine, paint);

        //字符
        RectF letterBlockRect = new RectF(numberBlockRect.left, numberBlockRect.bottom + letterBlockOffset, numberBlockRect.right, numberBlockRect.bottom + letterBlockHeight + letterBlockOffset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(letterBlockRect.height());

        // The letter row uses the same centring, with metrics recomputed for its own text size.
        fm = paint.getFontMetricsInt();
        toBaseLine = (letterBlockRect.bottom + letterBlockRect.top - fm.bottom - fm.top) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(letterColor);

        canvas.drawText(letterValue, letterBlockRect.centerX(), toBaseLine, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A redraw follows any size change, because all geometry is read from getWidth and
        // getHeight in onDraw.
        super.onSizeChanged(w, h, oldw, oldh);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions other than the four handled fall through, and true is still returned.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();

                downX = 0;
                downY = 0;
                downTime = 0;

                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();

                downX = x;
                downY = y;
                downTime = System.currentTimeMillis();

                // The click fires as soon as the touch goes down, before release, and still counts
                // if the touch is later cancelled.
                if (clickListener != null) {
                    clickListener.onClick(this);
                }

                break;
        }

        // Returning true for every event claims the whole gesture, so UP and CANCEL are delivered
        // here.
        return true;
    }

    public void setLetterColor(int letterColor) {
        this.letterColor = letterColor;
    }

    public void setLetterValue(String letterValue) {
        this.letterValue = letterValue;
    }

    /**
     * 设置最大字符高度
     */
    public void setMaxTextHeight(int maxTextHeight) {
        this.maxTextHeight = maxTextHeight;
    }

    public void setNormalBackColor(int normalBackColor) {
        this.normalBackColor = normalBackColor;
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    public void setNumberPercent(int percent) {
        this.numberPercent = percent;
    }

    /**
     * This is the only setter here that schedules a redraw; the others take effect when the view
     * next draws.
     */
    public void setNumberValue(int numberValue) {
        this.numberValue = numberValue;
        this.postInvalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setPressedBackColor(int pressedBackColor) {
        this.pressedBackColor = pressedBackColor;
    }
}
