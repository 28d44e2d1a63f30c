/*
 * Timed goods write-off response with an empty body beyond BaseResponse.
 */
package com.evtevia.shopassistant.bean.writeoff;

import com.easy.module.net.BaseResponse;

public class WriteoffTimeGoodsBean extends BaseResponse {
}
