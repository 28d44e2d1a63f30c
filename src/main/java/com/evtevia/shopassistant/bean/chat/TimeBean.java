package com.evtevia.shopassistant.bean.chat;

/** A time row in the chat. */
public class TimeBean {
    public String time;

    /**
     * setTime stores this text under the extras key "time" as given.
     */
    public TimeBean(String time) {
        this.time = time;
    }
}
