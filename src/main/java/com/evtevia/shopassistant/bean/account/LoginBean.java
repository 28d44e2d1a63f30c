/*
 * Only BaseResponse's fields are read from this answer.
 */
package com.evtevia.shopassistant.bean.account;

import com.easy.module.net.BaseResponse;

public class LoginBean extends BaseResponse {
}
