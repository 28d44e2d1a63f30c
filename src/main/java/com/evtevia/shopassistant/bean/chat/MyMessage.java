/*
 * Chat list row read through IMessage. Text and type are fixed in the constructor, while sender,
 * status, media path, duration, time string and read flag are set afterwards. The set* methods
 * flatten card data into one string map, which getExtras hands back.
 */
package com.evtevia.shopassistant.bean.chat;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One row of the chat list: type is an IMessage.MessageType ordinal; goods, order, time, prompt and
 * evaluate data go into the extras the list shows.
 */
public class MyMessage implements IMessage {

    /**
     * Low 64 bits of a fresh random UUID as a signed decimal string, so an id may start with a
     * minus sign; two messages with identical text still get different ids.
     */
    private final String msgId = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
    private final String text;
    private final int type;
    /**
     * Stays null until setMessageStatus is called.
     */
    private MessageStatus messageStatus;
    private IUser user;
    private String mediaFilePath;
    private long duration;
    private String timeString;
    private boolean read;
    /**
     * Every set* method writes into this one map, and getExtras returns it directly. setGoods and
     * setOrder both write id, title, thumb and price, so whichever runs later overwrites those
     * four keys.
     */
    private final Map<String, String> extras = new HashMap<>();

    /**
     * Everything except text and type starts at its default: null, 0 or false.
     */
    public MyMessage(String text, int type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public IUser getFromUser() {
        return user;
    }

    public void setUserInfo(DefaultUser user) {
        this.user = user;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * goods must not be null; a null field stores a null value under its key.
     */
    public void setGoods(ItemDetailBean.DataBean goods) {
        extras.put("id", goods.id);
        extras.put("title", goods.title);
        extras.put("thumb", goods.thumb);
        extras.put("price", goods.price);
    }

    /**
     * Writes eight keys named after the OrderBean fields; order must not be null.
     */
    public void setOrder(OrderDetailEntity.OrderBean order) {
        extras.put("id", order.id);
        extras.put("title", order.title);
        extras.put("thumb", order.thumb);
        extras.put("price", order.price);
        extras.put("order_no", order.order_no);
        extras.put("create_time", order.create_time);
        extras.put("count", order.count);
        extras.put("status_text", order.status_text);
    }

    public void setTime(TimeBean time) {
        extras.put("time", time.time);
    }

    public void setPrompt(PromptBean prompt) {
        extras.put("prompt", prompt.prompt);
    }

    /**
     * The int is stored as text, so a score of 4 becomes the string 4 under the key score.
     */
    public void setEvaluate(EvaluateBean evaluate) {
        extras.put("score", String.valueOf(evaluate.score));
    }
}
