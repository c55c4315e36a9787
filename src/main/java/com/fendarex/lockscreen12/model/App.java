/*
 * Holds the three strings given to its constructor and has no setters, so an instance never
 * changes after it is created.
 */
package com.fendarex.lockscreen12.model;

/**
 * An installed app as kept in the app table: package name, label and icon (a path or URI string).
 */
public class App {

    private String packageName;
    private String name;
    private String icon;

    public App(String packageName, String name, String icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
