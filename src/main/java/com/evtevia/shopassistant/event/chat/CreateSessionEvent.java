/*
 * Event that passes one ConversationList.Conversation so that receivers can move it into the
 * ongoing list.
 */
package com.evtevia.shopassistant.event.chat;

import com.evtevia.shopassistant.bean.chat.list.ConversationList;

/**
 * 历史会话重新发起，移到进行中的会话列表
 */
public class CreateSessionEvent {
    public ConversationList.Conversation conversation;

    public CreateSessionEvent(ConversationList.Conversation conversation) {
        this.conversation = conversation;
    }
}
