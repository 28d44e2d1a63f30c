package com.evtevia.shopassistant.bean.chat;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 客服在线的端
 */
public class OnlineChannelBean extends BaseResponse {
    /**
     * The channels the agent is signed in on, for example ["app", "pc"].
     */
    private List<String> channels;

    /**
     * False when channels is missing; the match on "pc" is exact and case-sensitive.
     */
    public boolean isPcOnline() {
        return channels != null && channels.contains("pc");
    }
}
