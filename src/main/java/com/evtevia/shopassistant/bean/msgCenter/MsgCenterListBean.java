package com.evtevia.shopassistant.bean.msgCenter;

import com.easy.module.net.BaseResponse;

/**
 * Message centre list response that only inherits BaseResponse members.
 */
public class MsgCenterListBean extends BaseResponse {
}
