package com.evtevia.shopassistant.event.chat;

/**
 * 重新加载进行中的会话列表
 */
public class RefreshConversationListEvent {
}
