package com.evtevia.shopassistant.module.goods.list;

import com.evtevia.shopassistant.utils.SpManager;

/**
 * Goods tab list of 已下架的商品 (status -2; 0 for a store account).
 */
public class GoodsOffSaleListFragment extends GoodsListBaseFragment {
    public GoodsOffSaleListFragment() {
        // Store accounts list off-sale goods under "0". This is fixed when the instance is
        // constructed.
        status = SpManager.isStore() ? "0" : "-2";
    }
}
