/*
 * Gson response model for a list of customer-service staff, each ListBean holding profile fields
 * and a numeric work status.
 */
package com.evtevia.shopassistant.bean.chat;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 用户/客服列表
 */
public class CustomerListBean extends BaseResponse {
    public int customer_id;
    public int c;

    public List<ListBean> list;

    public static class ListBean {
        public String id;
        public String shop_id;
        public String avatar;
        public String nickname;
        public String qrcode;
        /**
         * 在线状态:在线,离线,忙碌
         */
        public int work_status;
        public String status;
        public String manual_work_status;
        public String uid;
        public String group_id;

        /**
         * Maps work_status 1 to online (在线) and 0 to offline (离线); any other value, such as 2 or
         * -1, is shown as busy (忙碌).
         */
        public String getStatusText() {
            return work_status == 1 ? "在线" : work_status == 0 ? "离线" : "忙碌";
        }
    }
}
