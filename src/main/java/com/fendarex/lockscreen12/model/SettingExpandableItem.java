/*
 * Top-level settings row that can expand to show child rows, built on the expandable-item base
 * class of the BaseRecyclerViewAdapterHelper library; it reports TYPE_EXPANDABLE and level 0.
 */
package com.fendarex.lockscreen12.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SettingExpandableItem extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {

    private int id;

    private String title = null;

    /**
     * Leaves title null, so getTitle returns null for rows made this way.
     */
    public SettingExpandableItem(int id) {
        this.id = id;
    }

    public SettingExpandableItem(int id, String title) {
        this.title = title;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return SettingItemType.TYPE_EXPANDABLE;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

}
