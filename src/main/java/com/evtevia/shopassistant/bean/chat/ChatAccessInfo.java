/*
 * Gson response model, through its SerializedName keys, for where a chat came from: channel and
 * source codes, each with display text, the source's attached data and a start time, read only
 * through getters since no setters exist.
 */
package com.evtevia.shopassistant.bean.chat;

import com.easy.module.net.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 来源端/请求数据
 */
public class ChatAccessInfo extends BaseResponse {
    private String channel;
    private String channel_text;
    private String from;
    private String from_text;
    /**
     * Reuses ChatInitBean's nested FromDataBean, so the from_data object here is parsed into the
     * same fields as in the chat init response.
     */
    @SerializedName("from_data")
    private ChatInitBean.FromDataBean fromData;
    @SerializedName("start_time")
    private String startTime;

    public String getStartTime() {
        return startTime;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannel_text() {
        return channel_text;
    }

    public String getFrom() {
        return from;
    }

    public String getFrom_text() {
        return from_text;
    }

    public ChatInitBean.FromDataBean getFromData() {
        return fromData;
    }
}
