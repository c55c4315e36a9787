/*
 * Gson fills the field by reflection from the JSON key "url", so it needs no setter, and getUrl
 * returns null when an entry lacks that key.
 */
package com.fendarex.lockscreen12.ainads;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the ainads_config.zz asset: the address the ad list is fetched from.
 */
public class AinUrl {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
