/*
 * Declares no-argument callbacks for the lock being shown, hidden and changed.
 */
package com.fendarex.lockscreen12.theme;

public interface LockEventListener {
    void onLockShown();
    void onLockHidden();
    void onLockChanged();
}
