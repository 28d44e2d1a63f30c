/*
 * Goods audit list response that declares no members of its own.
 */
package com.evtevia.shopassistant.bean.goods;

import com.easy.module.net.BaseResponse;

public class GoodsAuditListBean extends BaseResponse {
}
