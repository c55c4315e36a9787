/*
 * Inherits the ViewAnimations helpers unchanged and declares no members of its own.
 */
package com.fendarex.lockscreen12.util;

public class ExtendedViewAnimations extends ViewAnimations {
}
