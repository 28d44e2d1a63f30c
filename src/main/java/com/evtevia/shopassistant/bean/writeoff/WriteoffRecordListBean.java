/*
 * Write-off record list response whose content comes from BaseResponse.
 */
package com.evtevia.shopassistant.bean.writeoff;

import com.easy.module.net.BaseResponse;

public class WriteoffRecordListBean extends BaseResponse {
}
