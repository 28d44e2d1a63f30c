/*
 * Conversation detail response that adds nothing of its own to BaseResponse.
 */
package com.evtevia.shopassistant.bean.chat.list;

import com.easy.module.net.BaseResponse;

public class ConversationDetailResponse extends BaseResponse {
}
