/*
 * View-type codes for the settings list rows; 1 is not among them.
 */
package com.fendarex.lockscreen12.model;

public interface SettingItemType {
    static final int TYPE_EXPANDABLE = 0;
    static final int TYPE_SETTING = 2;
    static final int TYPE_THEME = 3;
    static final int TYPE_AIN_AD = 4;
    static final int TYPE_NOTIFICATION = 5;
}
