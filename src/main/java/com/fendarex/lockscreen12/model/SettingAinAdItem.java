/*
 * Adapts an AinAd to a multi-type list: getItemType always returns SettingItemType.TYPE_AIN_AD,
 * and each getter reads the wrapped ad on every call, so the row reflects the ad's current values.
 */
package com.fendarex.lockscreen12.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fendarex.lockscreen12.ainads.AinAd;

/**
 * A settings row showing one AinAd; a click opens the ad's package in the store.
 */
public class SettingAinAdItem implements MultiItemEntity {

    private AinAd ainAd;

    /**
     * The ad is not checked here; with null, every getter throws NullPointerException.
     */
    public SettingAinAdItem(AinAd ainAd) {
        this.ainAd = ainAd;
    }

    @Override
    public int getItemType() {
        return SettingItemType.TYPE_AIN_AD;
    }

    public String getTitle() {
        return ainAd.getTitle();
    }

    public String getContent() {
        return ainAd.getContent();
    }

    public String getIcon() {
        return ainAd.getIcon();
    }

    public String getPackageName() {
        return ainAd.getPkn();
    }
}
