/*
 * The id is stored as given and returned unchanged by getPriority, so sorting code reads the group
 * id under that name. Neither field has a setter, so a row's group and time are fixed at
 * construction.
 */
package com.fendarex.lockscreen12.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the notification lists. The id is the row's priority (its day group, or -1 for a flat
 * list), and the timestamp orders rows within a group. Subclasses give the row type.
 */
public abstract class GraceItem implements MultiItemEntity, GraceItemType {

    private int id;
    private long timeStamp;

    public GraceItem(int id, long timeStamp) {
        this.id = id;
        this.timeStamp = timeStamp;
    }

    public int getPriority() {
        return id;
    }

    public long getTimestamp() {
        return timeStamp;
    }
}
