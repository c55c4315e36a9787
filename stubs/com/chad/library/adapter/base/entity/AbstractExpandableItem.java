// Stand-in for BaseRecyclerViewAdapterHelper 2.x (AbstractExpandableItem): that version is not
// served (3.x/4.x are androidx with another API). The project only reads an item's level.
package com.chad.library.adapter.base.entity;

/**
 * A row that may head a group of sub-items of type T; subclasses tell their nesting level.
 */
public abstract class AbstractExpandableItem<T> {

    /**
     * Only the level is kept; the library class also holds the expanded state and the list of
     * sub-items.
     */
    public abstract int getLevel();
}
