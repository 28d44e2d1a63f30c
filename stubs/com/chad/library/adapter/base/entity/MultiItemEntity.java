// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served here): an item of a
// list whose rows have more than one layout.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
