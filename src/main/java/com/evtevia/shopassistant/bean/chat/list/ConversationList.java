/*
 * Holds a chat session list that Gson decodes from JSON, where each Conversation row maps server
 * keys through @SerializedName and acts as a type-2 item for a multi-item list adapter. Besides
 * plain accessors, each row derives two display strings. getListTimeSecondsStr formats the stored
 * listTimeSeconds count. getLastMsgTimeStr formats the gap between the device clock and
 * lastMessageTime, using the same hours, minutes and seconds rules. FromDataDTO and its nested
 * Merch carry the from_data object of a session.
 */
package com.evtevia.shopassistant.bean.chat.list;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.easy.module.net.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * === 聊天对话与消息相关的 Bean 类 ===
 */

public class ConversationList extends BaseResponse {
    /**
     * Stays null when the response has no "sessions" key, since Gson leaves absent fields
     * untouched, so a missing key differs from an empty array.
     */
    @SerializedName("sessions")
    private List<Conversation> sessions;

    public List<Conversation> getSessions() {
        return sessions;
    }

    public void setSessions(List<Conversation> sessions) {
        this.sessions = sessions;
    }
    /**
     * One session row. Primitive int and long fields read 0 when their key is absent, while the
     * boxed fields stay null. For lastMessageTime and listTimeSeconds the formatters test that
     * null and return an empty string rather than "00s".
     */
    public static class Conversation implements MultiItemEntity {
        @SerializedName("shop_id")
        private int shopId;
        @SerializedName("member_id")
        private String memberId;
        @SerializedName("customer_id")
        private String customerId;
        @SerializedName("start_time")
        private long startTime;
        @SerializedName("end_time")
        private long endTime;
        @SerializedName("end_reason")
        private String endReason;
        @SerializedName("is_end")
        private int isEnd;
        @SerializedName("is_online")
        private int isOnline;
        @SerializedName("is_ready")
        private int isReady;

        private String from;
        @SerializedName("from_data")
        private FromDataDTO fromData;
        private String channel;
        private String score;
        /**
         * Kept as a String although named like the int flags above, so code reading it compares
         * text, not a number.
         */
        @SerializedName("is_star")
        private String isStar;
        private String read;
        @SerializedName("last_message_client_type")
        private String lastMessageClientType;
        /**
         * Boxed, so an absent key stays null. The value is in seconds since the epoch, because
         * getLastMsgTimeStr subtracts it from currentTimeMillis divided by 1000.
         */
        @SerializedName("last_message_time")
        private Long lastMessageTime;
        @SerializedName("last_member_message_time")
        private long lastMemberMessageTime;
        /**
         * Unlike lastMemberMessageTime, this is held as text, so no arithmetic is done on it here.
         */
        @SerializedName("last_customer_message_time")
        private String lastCustomerMessageTime;
        @SerializedName("response_seconds_avg")
        private int responseSecondsAvg;
        @SerializedName("response_seconds_first")
        private int responseSecondsFirst;
        @SerializedName("member_nickname")
        private String memberNickname;
        @SerializedName("member_name")
        private String memberName;
        @SerializedName("customer_nickname")
        private String customerNickname;
        /**
         * Boxed Integer: null means the key was absent, which is distinct from 0.
         */
        @SerializedName("is_wechat_session")
        private Integer isWechatSession;
        @SerializedName("is_timeout_remind")
        private int isTimeoutRemind;
        /**
         * Raw seconds consumed by getListTimeSecondsStr; null yields an empty display string
         * there.
         */
        @SerializedName("list_time_seconds")
        private Integer listTimeSeconds;

        /**
         * In this group only the underscored keys carry annotations; id, nickname, avatar, count,
         * message, begin and load bind by field name.
         */
        private String id;
        private String nickname;
        private String avatar;
        private int count;
        private String message;
        @SerializedName("last_time")
        private long lastTime;
        private String begin;
        @SerializedName("is_show")
        private int isShow;
        @SerializedName("is_selected")
        private int isSelected;
        private String load;
        @SerializedName("notice_time")
        private String noticeTime;

        public int getShopId() {
            return shopId;
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getEndReason() {
            return endReason;
        }

        public void setEndReason(String endReason) {
            this.endReason = endReason;
        }

        public int getIsEnd() {
            return isEnd;
        }

        public void setIsEnd(int isEnd) {
            this.isEnd = isEnd;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(int isOnline) {
            this.isOnline = isOnline;
        }

        public int getIsReady() {
            return isReady;
        }

        public void setIsReady(int isReady) {
            this.isReady = isReady;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public FromDataDTO getFromData() {
            return fromData;
        }

        public void setFromData(FromDataDTO fromData) {
            this.fromData = fromData;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getIsStar() {
            return isStar;
        }

        public void setIsStar(String isStar) {
            this.isStar = isStar;
        }

        public String getRead() {
            return read;
        }

        public void setRead(String read) {
            this.read = read;
        }

        public String getLastMessageClientType() {
            return lastMessageClientType;
        }

        public void setLastMessageClientType(String lastMessageClientType) {
            this.lastMessageClientType = lastMessageClientType;
        }

        /**
         * Returns the boxed value, which is null when the key was absent; unboxing it into a long
         * without a check would throw.
         */
        public Long getLastMessageTime() {
            return lastMessageTime;
        }

        /**
         * Takes a primitive, so this setter cannot restore the null state that getLastMsgTimeStr
         * treats as "no time".
         */
        public void setLastMessageTime(long lastMessageTime) {
            this.lastMessageTime = lastMessageTime;
        }

        public long getLastMemberMessageTime() {
            return lastMemberMessageTime;
        }

        public void setLastMemberMessageTime(long lastMemberMessageTime) {
            this.lastMemberMessageTime = lastMemberMessageTime;
        }

        public String getLastCustomerMessageTime() {
            return lastCustomerMessageTime;
        }

        public void setLastCustomerMessageTime(String lastCustomerMessageTime) {
            this.lastCustomerMessageTime = lastCustomerMessageTime;
        }

        public int getResponseSecondsAvg() {
            return responseSecondsAvg;
        }

        public void setResponseSecondsAvg(int responseSecondsAvg) {
            this.responseSecondsAvg = responseSecondsAvg;
        }

        public int getResponseSecondsFirst() {
            return responseSecondsFirst;
        }

        public void setResponseSecondsFirst(int responseSecondsFirst) {
            this.responseSecondsFirst = responseSecondsFirst;
        }

        public String getMemberNickname() {
            return memberNickname;
        }

        public void setMemberNickname(String memberNickname) {
            this.memberNickname = memberNickname;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getCustomerNickname() {
            return customerNickname;
        }

        public void setCustomerNickname(String customerNickname) {
            this.customerNickname = customerNickname;
        }

        public String getBegin() {
            return begin;
        }

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public Integer getIsWechatSession() {
            return isWechatSession;
        }

        public void setIsWechatSession(Integer isWechatSession) {
            this.isWechatSession = isWechatSession;
        }

        public String getNoticeTime() {
            return noticeTime;
        }

        public void setNoticeTime(String noticeTime) {
            this.noticeTime = noticeTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long lastTime) {
            this.lastTime = lastTime;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public int getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(int isSelected) {
            this.isSelected = isSelected;
        }

        public int getIsTimeoutRemind() {
            return isTimeoutRemind;
        }

        public void setIsTimeoutRemind(int isTimeoutRemind) {
            this.isTimeoutRemind = isTimeoutRemind;
        }

        public String getLoad() {
            return load;
        }

        public void setLoad(String load) {
            this.load = load;
        }

        public Integer getListTimeSeconds() {
            return listTimeSeconds;
        }
        /**
         * Builds "HH:MM:SS", "MM:SS" or "SSs" from listTimeSeconds, each part zero-padded to two
         * digits. Hours appear only from 3600 seconds up, and minutes appear whenever hours did or
         * at least 60 seconds remain. Example: 3725 gives hours 1 and remainder 125, then 2
         * minutes and 5 seconds, so "01:02:05". Likewise 125 gives "02:05", 45 gives "45s", 0
         * gives "00s" and null gives "".
         */
        public String getListTimeSecondsStr() {
            // Starts empty so that its length later tells whether an hours or minutes part was
            // written.
            String str = "";
            if (listTimeSeconds != null) {
                // Widened to long before dividing. Hours above 99 simply print with more digits,
                // e.g. 360000 seconds gives "100:00:00".
                long s = listTimeSeconds;
                long hours = s / 3600;
                if (hours > 0) {
                    str += String.format("%02d", hours) + ":";
                    // Only the remainder under an hour feeds the minutes and seconds split;
                    // without this, 3725 would show 62 minutes.
                    s = s % 3600;
                }
                long mins = s / 60;
                long sec = s % 60;

                // A non-empty str means hours were written, so minutes print even as "00". This
                // keeps 3605 as "01:00:05" rather than "01:05".
                if (str.length() > 0 || mins > 0) {
                    str += String.format("%02d", mins) + ":";
                }

                // The "s" suffix marks the seconds-only form, so 45 reads "45s" and is not
                // mistaken for a minutes field.
                if (str.length() > 0) {
                    str += String.format("%02d", sec);
                } else {
                    str += String.format("%02d", sec) + "s";
                }
            }

            return str;
        }

        public void setListTimeSeconds(Integer listTimeSeconds) {
            this.listTimeSeconds = listTimeSeconds;
        }

        /**
         * Formats the time elapsed since lastMessageTime with the same rules as
         * getListTimeSecondsStr. It reads the device clock on every call, so the text for the same
         * row grows each time it is rebuilt. Example: a clock 1000 seconds after lastMessageTime
         * gives 16 minutes and 40 seconds, "16:40".
         */
        public String getLastMsgTimeStr() {
            String str = "";
            if (lastMessageTime != null) {
                // lastMessageTime is in seconds, so the millisecond clock is divided first. If
                // lastMessageTime is ahead of the device clock, s is negative and the hours and
                // minutes are not positive. The result is then only the seconds remainder with
                // "s", such as "-5s" for a gap of -5.
                long s = System.currentTimeMillis() / 1000 - lastMessageTime;
                long hours = s / 3600;
                if (hours > 0) {
                    str += String.format("%02d", hours) + ":";
                    s = s % 3600;
                }
                long mins = s / 60;
                long sec = s % 60;

                if (str.length() > 0 || mins > 0) {
                    str += String.format("%02d", mins) + ":";
                }

                if (str.length() > 0) {
                    str += String.format("%02d", sec);
                } else {
                    str += String.format("%02d", sec) + "s";
                }
            }

            return str;
        }

        /**
         * Every Conversation reports type 2, so a multi-item adapter shows it with the layout
         * registered for that type. Other entity kinds in the same list need different numbers to
         * get a different layout.
         */
        @Override
        public int getItemType() {
            return 2;
        }

        /**
         * Nested from_data object of a session. Its prices stay strings exactly as received, and
         * merch is a further nested object that stays null when absent.
         */
        public static class FromDataDTO {
            @SerializedName("title")
            private String title;
            @SerializedName("has_option")
            private int hasOption;
            @SerializedName("id")
            private String id;
            @SerializedName("price2")
            private String price2;
            @SerializedName("price1")
            private String price1;
            @SerializedName("price")
            private String price;
            @SerializedName("thumb")
            private String thumb;
            /**
             * A boolean, so it reads false when the key is absent; the JSON value must be true or
             * false for Gson to bind it.
             */
            @SerializedName("send")
            private boolean send;
            @SerializedName("shop_id")
            private String shopId;
            @SerializedName("merch")
            private Merch merch;

            public boolean isSend() {
                return send;
            }

            public void setSend(boolean send) {
                this.send = send;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getHasOption() {
                return hasOption;
            }

            public void setHasOption(int hasOption) {
                this.hasOption = hasOption;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPrice1() {
                return price1;
            }

            public void setPrice1(String price1) {
                this.price1 = price1;
            }

            public String getPrice2() {
                return price2;
            }

            public void setPrice2(String price2) {
                this.price2 = price2;
            }

            public String getShopId() {
                return shopId;
            }

            public void setShopId(String shopId) {
                this.shopId = shopId;
            }

            public Merch getMerch() {
                return merch;
            }

            public void setMerch(Merch merch) {
                this.merch = merch;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * Merchant block inside from_data, all fields text; contactName and contactTel map the
             * underscored contact keys.
             */
            public static class Merch {
                @SerializedName("id")
                private String id;
                @SerializedName("shop_id")
                private String shopId;
                @SerializedName("name")
                private String name;
                @SerializedName("contact_name")
                private String contactName;
                @SerializedName("contact_tel")
                private String contactTel;


                public String getContactName() {
                    return contactName;
                }

                public void setContactName(String contactName) {
                    this.contactName = contactName;
                }

                public String getContactTel() {
                    return contactTel;
                }

                public void setContactTel(String contactTel) {
                    this.contactTel = contactTel;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getShopId() {
                    return shopId;
                }

                public void setShopId(String shopId) {
                    this.shopId = shopId;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
