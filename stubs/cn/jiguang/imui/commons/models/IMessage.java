// Stand-in for the chat UI kit's (cn.jiguang.imui, Aurora IMUI, customised) message model.
package cn.jiguang.imui.commons.models;

import java.util.Map;

/** One chat message as the message list shows it. */
public interface IMessage {

    /** Row kinds; getType() returns one of their ordinals. */
    enum MessageType {
        SEND_TEXT, RECEIVE_TEXT,
        SEND_IMAGE, RECEIVE_IMAGE,
        SEND_VOICE,
        SEND_GOODS, RECEIVE_GOODS,
        SEND_ORDER, RECEIVE_ORDER,
        TIME, PROMPT, EVALUATE
    }

    enum MessageStatus {
        SEND_GOING, SEND_SUCCEED, SEND_FAILED
    }

    String getMsgId();

    IUser getFromUser();

    int getType();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();

    String getTimeString();

    boolean isRead();

    /** Card data (goods/order: id, title, thumb, price, order_no, create_time, count, status_text; time; prompt; score). */
    Map<String, String> getExtras();
}
