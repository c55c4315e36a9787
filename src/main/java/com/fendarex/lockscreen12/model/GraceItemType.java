/*
 * View-type codes for the notification list entries; the Grace item classes here each return one
 * from getItemType.
 */
package com.fendarex.lockscreen12.model;

public interface GraceItemType {

    static final int TYPE_AD_BANNER = 0;
    static final int TYPE_NEW_NOTIFICATION = 1;
    static final int TYPE_OUTMODED_NOTIFICATION = 2;
    static final int TYPE_ELASTIC = 3;
    static final int TYPE_GROUP = 4;
    static final int TYPE_AIN_AD = 5;

}
