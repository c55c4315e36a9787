/*
 * Groups other list entries under a title and reports the TYPE_GROUP view type. addItem skips
 * entries already present by equals, so a list filled only through addItem holds no duplicates.
 */
package com.fendarex.lockscreen12.model;

import java.util.ArrayList;
import java.util.List;

public class GraceGroupItem extends GraceItem {

    private String title;

    public GraceGroupItem(int id, long timeStamp, String title) {
        super(id, timeStamp);
        this.title = title;
    }

    private List<GraceItem> items = new ArrayList<>();

    public void addItem(GraceItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    @Override
    public int getItemType() {
        return TYPE_GROUP;
    }

    /**
     * Returns the live list, so changes made through it bypass the duplicate check in addItem.
     */
    public List<GraceItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void removeAllItems() {
        items.clear();
    }

    public void removeItem(GraceItem item) {
        if (items.contains(item)) {
            items.remove(item);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
