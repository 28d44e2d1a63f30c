/*
 * Order dispatch info response with an empty body beyond BaseResponse.
 */
package com.evtevia.shopassistant.bean.order;

import com.easy.module.net.BaseResponse;

public class OrderSendInfoBean extends BaseResponse {
}
