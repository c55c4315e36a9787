// Stand-in for BaseRecyclerViewAdapterHelper 2.x (MultiItemEntity): that version is not served
// (3.x/4.x are androidx with another API), so the small part this project uses is written here.
package com.chad.library.adapter.base.entity;

/**
 * A row of a multi-type list; its item type picks the row layout.
 */
public interface MultiItemEntity {

    int getItemType();
}
