/*
 * Keeps one process-wide timestamp in milliseconds, -1 until onUnlock first stores
 * System.currentTimeMillis().
 */
package com.fendarex.lockscreen12.util;

/**
 * Records when the lock screen was last unlocked (LockScreenController.unlock).
 */
public class LockStateTracker {

    private static long lastUnlockTime = -1;

    public static void onUnlock() {
        lastUnlockTime = System.currentTimeMillis();
    }
}
