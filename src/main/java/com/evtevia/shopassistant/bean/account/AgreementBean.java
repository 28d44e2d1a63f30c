/*
 * Carries only the fields inherited from BaseResponse; Gson fills nothing else.
 */
package com.evtevia.shopassistant.bean.account;

import com.easy.module.net.BaseResponse;

public class AgreementBean extends BaseResponse {
}
