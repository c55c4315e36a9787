/*
 * A list entry with no data beyond id and timestamp, reporting the TYPE_ELASTIC view type.
 */
package com.fendarex.lockscreen12.model;

public class GraceElasticItem extends GraceItem {


    public GraceElasticItem(int id, long timeStamp) {
        super(id, timeStamp);
    }


    @Override
    public int getItemType() {
        return TYPE_ELASTIC;
    }
}
