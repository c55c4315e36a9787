/*
 * Holds one ad entry that Gson parses from a JSON array, with each @SerializedName key mapped to a
 * field. The loader reads pkn to drop entries that match the app's own package and passes every
 * other instance through unchanged.
 */
package com.fendarex.lockscreen12.ainads;

import com.google.gson.annotations.SerializedName;

public class AinAd {

    @SerializedName("title")
    private String title;
    @SerializedName("pkn")
    private String pkn;
    @SerializedName("content")
    private String content;

    @SerializedName("icon")
    private String icon;
    @SerializedName("big_icon")
    private String big_icon;

    /**
     * Gson can build an instance through this empty constructor and then fill the fields by
     * reflection, so any field missing from the JSON stays null.
     */
    public AinAd() {

    }

    public AinAd(String title, String pkn, String content, String icon, String big_icon) {
        this.title = title;
        this.pkn = pkn;
        this.content = content;
        this.icon = icon;
        this.big_icon = big_icon;
    }

    public String getBig_icon() {
        return big_icon;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getPkn() {
        return pkn;
    }

    public String getTitle() {
        return title;
    }

    public void setBig_icon(String big_icon) {
        this.big_icon = big_icon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPkn(String pkn) {
        this.pkn = pkn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Only for logging; nothing in the loader reads this string.
        return "AinAb{" +
                "title='" + title + '\'' +
                ", pkn='" + pkn + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", big_icon='" + big_icon + '\'' +
                '}';
    }
}
