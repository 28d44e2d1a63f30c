// Stand-in for com.easy.module.weight.recyclerview.FullyGridLayoutManager (the maker's own library,
// not served here): a grid layout manager for a RecyclerView placed inside a scrolling page; it
// does not scroll by itself, so the page scrolls the whole grid.
package com.easy.module.weight.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
