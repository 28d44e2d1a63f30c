package com.evtevia.shopassistant.bean.goods;

import com.easy.module.net.BaseResponse;

/**
 * 门店商品（门店自己的库存、价格在 self_stock / self_price，stock_type / price_type 为"0"时用总店统一值）
 */
public class GoodsStoreBean extends BaseResponse {
    /**
     * Null until the response fills it; check before reading the goods.
     */
    public GoodsBean goods;
}
