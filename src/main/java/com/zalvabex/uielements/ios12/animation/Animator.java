/*
 * Makes ios11 TouchAnimationHelper available as ios12 Animator, adding no members.
 */
package com.zalvabex.uielements.ios12.animation;

public class Animator extends com.zalvabex.uielements.ios11.animation.TouchAnimationHelper {
}
