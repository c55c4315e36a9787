/*
 * Settings row for a theme choice: it reuses every SettingItem constructor and state, reports
 * TYPE_THEME instead of TYPE_SETTING, and adds an int id for its default slide-to-unlock text,
 * which is 0 until set.
 */
package com.fendarex.lockscreen12.model;

public class SettingThemeItem extends SettingItem {

    private int slideToUnlockDefaultTextId;

    public SettingThemeItem(int id) {
        super(id);
    }

    public SettingThemeItem(int id, boolean checked) {
        super(id, checked);
    }

    public SettingThemeItem(int id, String title, boolean checked) {
        super(id, title, checked);
    }

    public SettingThemeItem(int id, boolean switchAble, boolean checked) {
        super(id, switchAble, checked);
    }

    @Override
    public int getItemType() {
        return SettingItemType.TYPE_THEME;
    }

    public int getSlideToUnlockDefaultTextId() {
        return slideToUnlockDefaultTextId;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only delegates, so checking works exactly as in SettingItem.
        super.setChecked(checked);
    }

    public void setSlideToUnlockDefaultTextId(int slideToUnlockDefaultTextId) {
        this.slideToUnlockDefaultTextId = slideToUnlockDefaultTextId;
    }
}
