package com.evtevia.shopassistant.module.goods.list;

/**
 * Goods tab list of 出售中的商品 (status 1).
 */
public class GoodsOnSaleListFragment extends GoodsListBaseFragment {
    public GoodsOnSaleListFragment() {
        // Set in the constructor, so status is in place before any load.
        status = "1";
    }
}
