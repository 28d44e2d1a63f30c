/*
 * Gson response model for setting up the conversation list: customer-service settings reused from
 * CustomerSetting, a Customer record with the account's status and unread count, and a list of
 * channel names.
 */
package com.evtevia.shopassistant.bean.chat.list;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.bean.chat.CustomerSetting;

import java.io.Serializable;
import java.util.List;

/**
 * 会话
 */
public class ConversationInitResult extends BaseResponse {

    public CustomerSetting.Settings settings;
    public Customer customer;
    public List<String> channels;

    /**
     * Private fields with getters only, so after Gson fills it the record cannot be changed
     * through this class.
     */
    public class Customer implements Serializable {

        private int id;
        private int shop_id;
        private String avatar;
        private String nickname;
        private int access;
        private int work_status;
        private int unread_message_count;
        private int manual_work_status;
        /**
         * froms and channels here are single strings, while the outer channels field is a list of
         * strings.
         */
        private String froms;
        private String channels;

        public int getId() {
            return id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public int getAccess() {
            return access;
        }

        public int getWork_status() {
            return work_status;
        }

        public int getUnread_message_count() {
            return unread_message_count;
        }

        public int getManual_work_status() {
            return manual_work_status;
        }

        public String getFroms() {
            return froms;
        }

        public String getChannels() {
            return channels;
        }
    }
}
