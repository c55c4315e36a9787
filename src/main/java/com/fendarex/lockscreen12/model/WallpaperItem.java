/*
 * Pairs a wallpaper url with a timestamp; both can be changed later, and toString prints them for
 * logging.
 */
package com.fendarex.lockscreen12.model;

public class WallpaperItem {

    private String url;
    private long timestamp;

    /**
     * Stores both values as given, with no null or format check on url.
     */
    public WallpaperItem(String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "WallpaperItem{" +
                "url='" + url + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
