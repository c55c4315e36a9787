/*
 * Holds one entry of type, title and content, fixed in the constructor and only read afterwards
 * through the getters. The type is meant to be one of the TYPE_ constants, but the constructor
 * accepts any int.
 */
package com.fendarex.lockscreen12.model;

/**
 * A row of the launcher's list of what the lock screen still needs. The type tells which system
 * screen (or runtime request) a click opens.
 */
public class PermissionItem {

    /**
     * Six distinct values, 0 to 5; code that acts on getType compares against these.
     */
    public static final int TYPE_NOTIFICATION_LISTENER = 0;
    public static final int TYPE_ACCESSIBILITY = 1;
    public static final int TYPE_OVERLAY = 2;
    public static final int TYPE_WRITE_SETTINGS = 3;
    public static final int TYPE_CAMERA = 4;
    public static final int TYPE_NOTIFICATION_POLICY = 5;

    private int type;
    private String title;
    private String content;

    public PermissionItem(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
