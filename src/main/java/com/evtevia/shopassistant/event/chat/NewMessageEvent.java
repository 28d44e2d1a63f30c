/*
 * Event carrying one int total of unread messages.
 */
package com.evtevia.shopassistant.event.chat;

/**
 * 未读消息总数
 */
public class NewMessageEvent {
    public int count;

    public NewMessageEvent(int count) {
        this.count = count;
    }
}
