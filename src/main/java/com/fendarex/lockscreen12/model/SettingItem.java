/*
 * One row in a settings list with an id, an optional title, an enabled flag that starts true, and
 * a switch state made of switchAble and checked. The id-only constructor leaves the row
 * non-switchable and unchecked, and the title stays null unless passed in.
 */
package com.fendarex.lockscreen12.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SettingItem implements MultiItemEntity {

    protected int id;

    protected boolean switchAble = false;

    protected boolean checked = false;

    protected String title = null;

    protected boolean enabled = true;


    public SettingItem(int id) {
        this.id = id;
    }

    public SettingItem(int id, boolean switchAble, boolean checked) {
        // switchAble ends as the switchAble argument, because a later assignment replaces this
        // true value.
        this.switchAble = true;
        this.checked = checked;
        this.switchAble = switchAble;
        this.id = id;
    }


    /**
     * Always makes the row switchable; for example, SettingItem(7, true) gives a switchable row
     * that starts checked.
     */
    public SettingItem(int id, boolean checked) {
        this.switchAble = true;
        this.checked = checked;
        this.id = id;
    }

    public SettingItem(int id, String title, boolean checked) {
        this.title = title;
        this.switchAble = true;
        this.checked = checked;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return SettingItemType.TYPE_SETTING;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSwitchAble() {
        return switchAble;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSwitchAble(boolean switchAble) {
        this.switchAble = switchAble;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
