package com.fendarex.lockscreen12.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Pairs a theme id with slide text. The no-argument constructor leaves slideText empty and themeId
 * 0, and the two-argument constructor stores whatever it is given.
 */
public class SettingThemePreferences implements MultiItemEntity {

    private int themeId;

    private String slideText = "";

    public SettingThemePreferences() {
    }

    public SettingThemePreferences(int themeId, String slideText) {
        this.themeId = themeId;
        this.slideText = slideText;
    }

    @Override
    public int getItemType() {
        // Every instance reports view type 0, the same value as SettingItemType.TYPE_EXPANDABLE.
        return 0;
    }

    public String getSlideText() {
        return slideText;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
