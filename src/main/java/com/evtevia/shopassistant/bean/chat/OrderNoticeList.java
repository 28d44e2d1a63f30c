/*
 * List response of new-order reminders; OrderNoticeListAdapter binds each Order to one row.
 */
package com.evtevia.shopassistant.bean.chat;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 新订单提醒
 */
public class OrderNoticeList extends BaseResponse {
    public List<Order> list;

    /**
     * id is not shown in the row, and thumb is a path that the adapter prefixes with the chat
     * picture host.
     */
    public static class Order {
        public String id;
        public String order_no;
        public String title;
        public String thumb;
        public String price;
        public String status_text;
        public String create_time;
        public String nickname;
    }
}
