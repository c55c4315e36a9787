/*
 * Makes ios11 TouchListenerHelper available as ios12 AnimationListener, adding no members.
 */
package com.zalvabex.uielements.ios12.animation;

public class AnimationListener extends com.zalvabex.uielements.ios11.animation.TouchListenerHelper {
}
