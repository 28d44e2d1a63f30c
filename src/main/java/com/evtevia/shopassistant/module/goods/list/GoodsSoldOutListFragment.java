package com.evtevia.shopassistant.module.goods.list;

/**
 * Goods tab list of 已售罄的商品 (status 3).
 */
public class GoodsSoldOutListFragment extends GoodsListBaseFragment {
    public GoodsSoldOutListFragment() {
        // Set in the constructor, so status is in place before any load.
        status = "3";
    }
}
