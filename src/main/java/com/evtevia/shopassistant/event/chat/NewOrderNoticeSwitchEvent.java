/*
 * Event carrying the new on or off state of the order notice switch.
 */
package com.evtevia.shopassistant.event.chat;

/**
 * 新订单提醒开关
 */
public class NewOrderNoticeSwitchEvent {
    public boolean isOpen;

    public NewOrderNoticeSwitchEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
