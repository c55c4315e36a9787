/*
 * Pairs a class with a display name and an enabled flag that starts false.
 */
package com.fendarex.lockscreen12.model;

public class NotificationPermission {

    private Class clazz;
    private String name;
    private boolean enabled = false;

    public NotificationPermission(Class clazz, String name) {
        this.clazz = clazz;
        this.name = name;
    }

    public String getCanonicalName() {
        // Throws NullPointerException when clazz is null, and Class.getCanonicalName returns null
        // for classes without a canonical name, such as anonymous or local classes.
        return clazz.getCanonicalName();
    }

    public Class getClazz() {
        return clazz;
    }


    public String getName() {
        return name;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }
}
