/*
 * Base view that turns raw touch events into a press animation and runs its own click test. On
 * touch-down it scales the view about its center from 1 to toScale, then holds that size with an
 * endless animation. On up or cancel it scales back to 1; if the finger lifts before the grow
 * animation could finish, it waits for that animation to end first. Subclasses react through
 * onPress, onMove and onRelease, which onTouchEvent calls. The touch-down position and time are
 * kept in fields between the down and the up event.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Extend touch events
 */

public abstract class PressAnimatedView extends View {
    /**
     * Time of the last ACTION_DOWN in ms. It decides whether the grow animation is still running
     * and checks the 1.5 s click limit. It is reset to 0 after a release when animation is on.
     */
    protected long touchDownTime;
    protected boolean animationEnabled = true;
    /**
     * Length of the grow animation in ms. On release it is also the threshold: a release sooner
     * than this waits for the grow animation to end before scaling back.
     */
    protected int downAnimationDuration = 300;
    protected int upAnimationDuration = 300;
    protected int radius = 60;
    /**
     * Target scale on press; 1.05 grows the view by 5% about its center. Animations are built at
     * touch time, so a change takes effect from the next press.
     */
    private float toScale = 1.05f;

    /**
     * True from ACTION_DOWN until the up or cancel handling ends, which is after onRelease has
     * run.
     */
    public boolean pressed = false;

    /**
     * Kept in view-local coordinates, the same space as event.getX()/getY().
     */
    protected float touchDownX, touchDownY;

    private Animation
            scaleDownAnimation = new ScaleAnimation(1, toScale, 1, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
            scaleUpAnimation = new ScaleAnimation(toScale, 1, toScale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
            pulseAnimation = new ScaleAnimation(toScale, toScale, toScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public PressAnimatedView(Context context) {
        super(context);
    }

    public PressAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 8 dp at density
     * 1.33 gives 10.64 + 0.5 = 11.14, which becomes 11.
     */
    private int dpToPx(float dpValue) {
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Called on touch-down after the grow animation starts. It is only called when animation is
     * enabled, because the call sits inside that branch.
     */
    protected void onPress(float x, float y) {

    }

    /**
     * Called for every ACTION_MOVE, whether or not animation is enabled.
     */
    protected void onMove(float x, float y) {

    }

    /**
     * Called on both up and cancel, after the release animation and the click test, while pressed
     * is still true.
     */
    protected void onRelease(float x, float y) {

    }

    public int getDownAnimationDuration() {
        return downAnimationDuration;
    }

    public int getRadius() {
        return radius;
    }

    public float getToScale() {
        return toScale;
    }

    public int getUpAnimationDuration() {
        return upAnimationDuration;
    }

    /**
     * Receives clicks only from this class's own distance and time test, because
     * setOnClickListener stores the listener here instead of passing it to View.
     */
    private View.OnClickListener clickListener = null;

    /**
     * Returns true for every event, so after ACTION_DOWN the whole gesture keeps coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();

        // Uses getAction(), not the masked action. Secondary-pointer events carry index bits, so
        // they fall to the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                touchDownX = x;
                touchDownY = y;
                touchDownTime = System.currentTimeMillis();

                if (animationEnabled) {
                    // A new animation is built on each press so the current toScale and
                    // downAnimationDuration apply. Fill-after keeps the grown size once it ends.
                    Animation scaleDownAnimation = new ScaleAnimation(1, toScale, 1, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleDownAnimation.setFillAfter(true);
                    scaleDownAnimation.setFillEnabled(true);
                    scaleDownAnimation.setDuration(downAnimationDuration);
                    scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the view has grown, a scale from toScale to toScale that
                            // repeats forever, in 1000 ms cycles, holds that size until release
                            // clears it.
                            Animation pulseAnimation = new ScaleAnimation(toScale, toScale, toScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            pulseAnimation.setRepeatCount(Animation.INFINITE);
                            pulseAnimation.setDuration(1000);
                            startAnimation(pulseAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(scaleDownAnimation);
                    onPress(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (animationEnabled) {
                    // With the default of 300 ms, a release after 120 ms gives 120 < 300. The grow
                    // animation is still running, so its end triggers the scale-back instead of
                    // cutting it short.
                    if (System.currentTimeMillis() - touchDownTime < downAnimationDuration) {
                        Animation.AnimationListener al = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                clearAnimation();
                                Animation scaleUpAnimation = new ScaleAnimation(toScale, 1, toScale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleUpAnimation.setFillAfter(true);
                                scaleUpAnimation.setDuration(upAnimationDuration);
                                startAnimation(scaleUpAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };

                        // Replacing the listener on the running grow animation also means the hold
                        // animation is never started for this press.
                        getAnimation().setAnimationListener(al);
                    } else {
                        // Past the grow duration the hold animation is running, so it is cleared
                        // and the view scales back from toScale to 1 at once.
                        clearAnimation();
                        Animation scaleUpAnimation = new ScaleAnimation(toScale, 1, toScale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleUpAnimation.setFillAfter(true);
                        scaleUpAnimation.setDuration(upAnimationDuration);
                        startAnimation(scaleUpAnimation);
                    }
                    invalidate();

                    // click
                    float distance = (float) Math.sqrt((x - touchDownX) * (x - touchDownX) + (y - touchDownY) * (y - touchDownY));
                    // A click needs a release (not a cancel), less than 8 dp of movement and a hold
                    // under 1.5 s. Clicks are detected only when animation is enabled.
                    if (event.getAction() == MotionEvent.ACTION_UP && distance < dpToPx(8) && System.currentTimeMillis() - touchDownTime < 1500) {
                        if (clickListener != null) {
                            clickListener.onClick(this);
                        }
                    }
                    // Resets the gesture state for the next press. This only happens when
                    // animation is enabled.
                    touchDownX = 0;
                    touchDownY = 0;
                    touchDownTime = 0;
                }
                // Runs for both up and cancel, whatever the animation setting.
                onRelease(x, y);
                pressed = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Turning animation off also turns off the click test, the onPress hook and the touch-down
     * bookkeeping, since all three sit inside the animationEnabled branches.
     */
    public void setAnimationAble(boolean animationAble) {
        this.animationEnabled = animationAble;
        postInvalidate();
    }

    public void setDownAnimationDuration(int duration) {
        this.downAnimationDuration = duration;
        postInvalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setRadius(int r) {
        this.radius = r;
        postInvalidate();
    }

    public void setToScale(float toScale) {
        this.toScale = toScale;
        postInvalidate();
    }

    public void setUpAnimationDuration(int duration) {
        this.upAnimationDuration = duration;
        postInvalidate();
    }
}
