/*
 * Face pay response; all of its parsed content comes from BaseResponse.
 */
package com.evtevia.shopassistant.bean.facepay;

import com.easy.module.net.BaseResponse;

public class FacePayBean extends BaseResponse {
}
