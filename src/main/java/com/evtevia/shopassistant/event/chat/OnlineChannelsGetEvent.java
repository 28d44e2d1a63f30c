/*
 * Event that passes a fetched OnlineChannelBean to receivers, which call isPcOnline on it.
 */
package com.evtevia.shopassistant.event.chat;

import com.evtevia.shopassistant.bean.chat.OnlineChannelBean;

/**
 * 客服在线的端已获取
 */
public class OnlineChannelsGetEvent {
    public OnlineChannelBean channels;

    public OnlineChannelsGetEvent(OnlineChannelBean channels) {
        this.channels = channels;
    }
}
