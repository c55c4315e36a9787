/*
 * Adds the same grow, hold and shrink-back scale animation as PressAnimatedView to any view driven
 * by a TouchListenerHelper. attachTouchAnimation copies the config into final locals and installs
 * a callback on the helper. The helper calls that callback with each event before its own
 * bookkeeping, so on up events getDownTime() still holds the matching down time. By default the
 * parent of the touched view is animated rather than the view itself.
 */
package com.zalvabex.uielements.ios11.animation;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class TouchAnimationHelper {

    /**
     * Values are read once, at attach time, so later edits to this object do not reach a callback
     * already attached.
     */
    public static class PanelTouchConfig {
        public int downDuration = 300;
        public int upDuration = 300;
        public float scale = 1.05f;
        /**
         * When true, the touched view's parent is animated instead, if it has one.
         */
        public boolean useParentView = true;
    }

    /**
     * Replaces any callback already set on the helper, which holds only one. Callers still attach
     * the helper's getTouchListener() to a view themselves.
     */
    public static void attachTouchAnimation(TouchListenerHelper touchListenerHelper, PanelTouchConfig buttonTouchConfig) {
        final int downDuration = buttonTouchConfig.downDuration;
        final int upDuration = buttonTouchConfig.upDuration;
        final float scale = buttonTouchConfig.scale;
        final boolean useParentView = buttonTouchConfig.useParentView;

        TouchListenerHelper.TouchCallback touchCallback = new TouchListenerHelper.TouchCallback() {
            @Override
            public void onTouch(View v, MotionEvent event) {
                View target = v;

                if (useParentView) {
                    if (v.getParent() != null) {
                        target = (View) v.getParent();
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new animation is built for each press. Fill-after keeps the grown size
                        // once it ends.
                        Animation animation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setFillAfter(true);
                        animation.setFillEnabled(true);
                        animation.setDuration(downDuration);

                        final View finalTarget = target;
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Holds the grown size with a scale from scale to scale that
                                // repeats forever, in 1000 ms cycles, until release clears it.
                                Animation pulseAnimation = new ScaleAnimation(scale, scale, scale, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                pulseAnimation.setRepeatCount(Animation.INFINITE);
                                pulseAnimation.setDuration(1000);
                                finalTarget.startAnimation(pulseAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        target.startAnimation(animation);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Runs before the helper resets downTime, so this measures the current
                        // hold. With downDuration 300, a release at 200 ms waits for the grow
                        // animation to end.
                        if (System.currentTimeMillis() - touchListenerHelper.getDownTime() < downDuration) {
                            final View releasedTarget = target;

                            // Replacing the grow animation's listener also means the hold
                            // animation is never started for this press.
                            target.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    releasedTarget.clearAnimation();
                                    Animation scaleUpAnimation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scaleUpAnimation.setFillAfter(true);
                                    scaleUpAnimation.setDuration(upDuration);
                                    releasedTarget.startAnimation(scaleUpAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        } else {
                            // Past the grow duration the hold animation is running, so it is
                            // cleared and the scale-back starts at once.
                            target.clearAnimation();
                            Animation scaleUpAnimation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleUpAnimation.setFillAfter(true);
                            scaleUpAnimation.setDuration(upDuration);
                            target.startAnimation(scaleUpAnimation);
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        touchListenerHelper.setTouchCallback(touchCallback);
    }
}
