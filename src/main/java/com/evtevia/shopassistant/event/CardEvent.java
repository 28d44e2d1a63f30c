/*
 * Event carrying the id and title of one selection as public fields.
 */
package com.evtevia.shopassistant.event;

/**
 * 选中的卡密库
 */
public class CardEvent {
    public String id;
    public String title;

    public CardEvent(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
