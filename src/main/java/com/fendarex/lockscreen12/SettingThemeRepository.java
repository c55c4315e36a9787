/*
 * Builds a fresh mutable list of the three theme rows on every call. Each row holds its title and
 * its default slide-to-unlock text resource, so callers can set the check state on their copies
 * without affecting other callers.
 */
package com.fendarex.lockscreen12;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.model.SettingThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen themes, in a fixed order: the position of each item is the theme index that
 * SettingDao stores, so the order must not change between runs.
 */
public class SettingThemeRepository {

    public static List<SettingThemeItem> getThemeItems() {
        List<SettingThemeItem> items = new ArrayList<>();
        // The first and third themes share the same slide text resource, and only the second uses
        // the other one.
        items.add(newTheme(R.string.settings_theme_ios12_x, R.string.ios11x_lock_swipe_unlock));
        items.add(newTheme(R.string.settings_theme_phone8, R.string.ios11_lock_swipe_unlock));
        items.add(newTheme(R.string.settings_theme_phonex, R.string.ios11x_lock_swipe_unlock));
        return items;
    }

    private static SettingThemeItem newTheme(int titleId, int slideTextId) {
        SettingThemeItem item = new SettingThemeItem(titleId);
        item.setSlideToUnlockDefaultTextId(slideTextId);
        return item;
    }
}
