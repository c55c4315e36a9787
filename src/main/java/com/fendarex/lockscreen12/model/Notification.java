/*
 * Plain record of one posted notification: source package, app name, title, content, post time and
 * whether it can be cleared. String fields start empty and the string setters ignore null, so a
 * setter never stores null. The six-argument constructor stores its arguments as given, nulls
 * included. toString prints every field for logging.
 */
package com.fendarex.lockscreen12.model;

public class Notification {
    private String packageName = "";
    private String appName = "";
    private String content = "";
    private String title = "";
    /**
     * Stays 0 when the no-argument constructor is used and setPostTime is never called.
     */
    private long postTime = 0L;
    private boolean clearable = false;

    public Notification() {
    }

    public Notification(String packageName, String appName, String content, String title, long postTime, boolean clearable) {
        this.packageName = packageName;
        this.appName = appName;
        this.content = content;
        this.title = title;
        this.postTime = postTime;
        this.clearable = clearable;
    }

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPostTime() {
        return postTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClearable() {
        return clearable;
    }

    public void setAppName(String appName) {
        // A null name is dropped and the previous value is kept; setContent, setPackageName and
        // setTitle follow the same rule.
        if (appName == null) return;
        this.appName = appName;
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public void setContent(String content) {
        if (content == null) return;
        this.content = content;
    }

    public void setPackageName(String packageName) {
        if (packageName == null) return;
        this.packageName = packageName;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setTitle(String title) {
        if (title == null) return;
        this.title = title;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", postTime=" + postTime +
                ", clearable=" + clearable +
                '}';
    }
}
