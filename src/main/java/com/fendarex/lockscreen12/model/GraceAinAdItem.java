/*
 * A list entry that reports the TYPE_AIN_AD view type; every instance gets id -2 and its creation
 * time as timestamp.
 */
package com.fendarex.lockscreen12.model;

import com.fendarex.lockscreen12.ainads.AinAd;

public class GraceAinAdItem  extends GraceItem {

    private AinAd ainAd;

    public GraceAinAdItem(AinAd ainAd) {
        super(-2, System.currentTimeMillis());
    }

    @Override
    public int getItemType() {
        return TYPE_AIN_AD;
    }
}
