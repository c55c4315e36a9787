/*
 * Makes ios11 IosColors available as ios12 UiElement, adding no members.
 */
package com.zalvabex.uielements.ios12;

public class UiElement extends com.zalvabex.uielements.ios11.IosColors{
}
