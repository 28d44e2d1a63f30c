/*
 * Order list response with a page of orders and an overall count.
 */
package com.evtevia.shopassistant.bean.order;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListBean extends BaseResponse {
    public List<OrderBean> list;
    /**
     * A separate int from list, so it can differ from list.size(); it is 0 when absent.
     */
    public int total;

    public static class OrderBean {
        public String id;
        public String order_no;
        public String price;
        public String status;
        public String status_text;
        public String create_time;
        public String buyer_name;
        public List<GoodsBean> goods;
    }

    /**
     * Its total is a string on each goods row and is unrelated to the int total of the list.
     */
    public static class GoodsBean {
        public String id;
        public String title;
        public String thumb;
        public String price;
        public String total;
    }
}
