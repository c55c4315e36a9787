/*
 * Attach and detach hooks, which the controller calls on lock and unlock.
 */
package com.fendarex.lockscreen12.theme;

/**
 * 主题进入/离开生命周期
 */
public interface ThemeLifecycle {
    void onAttach();
    void onDetach();
}
