/*
 * Event carrying a title and its edited content; receivers tell the senders apart by title.
 */
package com.evtevia.shopassistant.event;

/**
 * EditActivity 的编辑结果，按 title 区分来源
 */
public class EditEvent {
    public String title;
    public String content;

    public EditEvent(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
