/*
 * Static helpers that each start one view animation: scaling in, fading out and hiding, sliding up
 * while fading in, shaking sideways, and sliding up and back. Each first clears any running
 * animation and makes the view visible where needed. Only fadeOutAndHide changes visibility after
 * the animation ends, through an AnimationAdapter. These animations move only the drawn image,
 * never the view's layout position.
 */
package com.fendarex.lockscreen12.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {
    /**
     * Grows from 30% to full size about the view's centre in 200 ms. Fill is disabled, so the view
     * draws at its normal scale afterwards.
     */
    public static void scaleIn(final View v) {
        v.setVisibility(View.VISIBLE);

        v.clearAnimation();
        final Animation a = new ScaleAnimation(
                0.3f,
                1.0f,
                0.3f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        a.setFillAfter(false);
        a.setFillEnabled(false);
        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * fillAfter keeps the view drawn fully transparent until onAnimationEnd sets it INVISIBLE,
     * which, unlike GONE, keeps its layout space.
     */
    public static void fadeOutAndHide(final View v, final long duration) {
        v.clearAnimation();
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.INVISIBLE);
            }
        });
        v.startAnimation(anim);
    }

    /**
     * Works like scaleIn but starts from 10% of full size.
     */
    public static void popIn(final View v) {
        v.setVisibility(View.VISIBLE);

        final Animation a = new ScaleAnimation(
                0.1f,
                1.0f,
                0.1f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        a.setFillAfter(false);
        a.setFillEnabled(false);
        a.setDuration(200);
        v.clearAnimation();
        v.startAnimation(a);

    }

    /**
     * The offset is 20 dp converted to pixels: at density 2.0, 40.5 truncates to 40 px upward.
     * AnimationSet(false) lets the translate and alpha keep their own interpolators, and fillAfter
     * leaves the view drawn at the raised position.
     */
    public static void slideUpFadeIn(final View v, final long duration) {
        v.clearAnimation();
        v.setVisibility(View.VISIBLE);

        AnimationSet set = new AnimationSet(false);

        float dp = v.getContext().getApplicationContext().getResources().getDisplayMetrics().density;

        int diff = (int) (20f * dp + 0.5f);

        Animation anim = new TranslateAnimation(
                0f,
                0f,
                0,
                -diff
        );
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        anim.setFillEnabled(true);

        Animation alpha = new AlphaAnimation(0, 1.0F);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        alpha.setRepeatCount(0);
        alpha.setFillEnabled(true);

        set.addAnimation(anim);
        set.addAnimation(alpha);
        set.setFillAfter(true);
        set.setFillEnabled(true);
        set.setRepeatCount(0);

        v.setVisibility(View.VISIBLE);
        v.startAnimation(set);
    }

    /**
     * Moves 20 dp left with an anticipating back-swing over 150 ms, then repeats once in reverse,
     * so it is back at the start after 300 ms.
     */
    public static void shake(View v) {
        v.setVisibility(View.VISIBLE);
        v.clearAnimation();

        float dp = v.getContext().getApplicationContext().getResources().getDisplayMetrics().density;

        int diff = (int) (20f * dp + 0.5f);

        Animation anim = new TranslateAnimation(
                0f,
                -diff,
                0,
                0
        );
        anim.setInterpolator(new AnticipateInterpolator());
        anim.setDuration(150);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        v.startAnimation(anim);
    }

    /**
     * Rises by 18 dp (54 px at density 3.0) over the duration, then reverses once, so after twice
     * the duration it rests where it began; fillAfter holds that final frame.
     */
    public static void slideUpRepeat(final View v, final long duration) {
        v.clearAnimation();

        float dp = v.getContext().getApplicationContext().getResources().getDisplayMetrics().density;

        int diff = (int) (18f * dp + 0.5f);

        Animation anim = new TranslateAnimation(
                0f,
                0f,
                0,
                -diff
        );

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(true);
        anim.setRepeatCount(1);
        anim.setFillEnabled(true);

        v.setVisibility(View.VISIBLE);
        v.startAnimation(anim);
    }

    /**
     * Gives empty bodies for all three callbacks, so a subclass overrides only the one it needs.
     */
    public static class AnimationAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
