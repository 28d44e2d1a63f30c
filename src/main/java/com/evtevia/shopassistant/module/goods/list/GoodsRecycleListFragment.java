package com.evtevia.shopassistant.module.goods.list;

/**
 * Goods tab list of 回收站里的商品 (status -1).
 */
public class GoodsRecycleListFragment extends GoodsListBaseFragment {
    public GoodsRecycleListFragment() {
        // Set in the constructor, so status is in place before any load.
        status = "-1";
    }
}
