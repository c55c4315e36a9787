/*
 * Wraps one Notification as a list entry with a separate int type and an alpha value for display,
 * and always reports TYPE_NEW_NOTIFICATION as its view type.
 */
package com.fendarex.lockscreen12.model;

public class GraceNotificationItem extends GraceItem {


    private Notification notification;

    private int type;

    /**
     * Starts fully transparent at 0 until setAlpha is called.
     */
    private float alpha = 0f;

    public GraceNotificationItem(int id, long timeStamp, Notification notification) {
        super(id, timeStamp);
        this.notification = notification;
    }

    public float getAlpha() {
        return alpha;
    }

    @Override
    public int getItemType() {
        // Returns this code whatever the type field holds; that field is independent of the view
        // type.
        return TYPE_NEW_NOTIFICATION;
    }

    public Notification getNotification() {
        return notification;
    }

    public int getType() {
        return type;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setType(int type) {
        this.type = type;
    }
}
