/*
 * Holds just the BaseResponse fields; any other keys are ignored.
 */
package com.evtevia.shopassistant.bean.account;

import com.easy.module.net.BaseResponse;

public class ForgetInfoBean extends BaseResponse {
}
