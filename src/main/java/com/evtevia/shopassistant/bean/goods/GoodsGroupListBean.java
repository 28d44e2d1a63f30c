package com.evtevia.shopassistant.bean.goods;

import com.easy.module.net.BaseResponse;

/**
 * Goods group list response with no members beyond those inherited from BaseResponse.
 */
public class GoodsGroupListBean extends BaseResponse {
}
