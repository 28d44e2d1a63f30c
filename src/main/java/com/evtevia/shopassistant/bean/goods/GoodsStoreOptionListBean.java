/*
 * Per-store option rows for one goods item, with each row's own price and stock beside the shared
 * ones.
 */
package com.evtevia.shopassistant.bean.goods;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 门店商品的规格明细
 */
public class GoodsStoreOptionListBean extends BaseResponse {
    public List<OptionBean> list;

    /**
     * All six values are strings, so callers parse price and stock themselves.
     */
    public static class OptionBean {
        public String id;
        public String title;
        public String price;
        public String stock;
        public String self_price;
        public String self_stock;
    }
}
