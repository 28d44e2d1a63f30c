/*
 * Callbacks through which WebSocketUtil reports connection events, replies to sent frames and
 * incoming chat messages.
 */
package com.evtevia.shopassistant.websocket;

import com.evtevia.shopassistant.bean.chat.MessageListBean;

public interface ChatInterface {
    void onConnected();
    void  onReply(boolean isSuc, String messageId, String sessionId, String msgType,MessageListBean.ChatBean chatBean);
    void  onMessage(MessageListBean.ChatBean chatBean);
    void  onClosed();
    void  onError();
}
