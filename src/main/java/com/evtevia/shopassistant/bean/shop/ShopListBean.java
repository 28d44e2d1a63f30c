/*
 * Shop list response that adds no state to BaseResponse.
 */
package com.evtevia.shopassistant.bean.shop;

import com.easy.module.net.BaseResponse;

public class ShopListBean extends BaseResponse {
}
