/*
 * Order detail response; one OrderBean holds amounts, status, timestamps, buyer details and goods
 * rows, all kept as strings.
 */
package com.evtevia.shopassistant.bean.order;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailBean extends BaseResponse {
    public OrderBean order;

    /**
     * price, goods_price and dispatch_price are separate strings; nothing here checks that they
     * add up.
     */
    public static class OrderBean {
        public String id;
        public String order_no;
        public String price;
        public String goods_price;
        public String dispatch_price;
        public String status;
        public String status_text;
        public String create_time;
        public String pay_time;
        public String buyer_name;
        public String buyer_mobile;
        public String address;
        public String remark;
        public String auto_delivery_content;
        /**
         * Reuses OrderListBean.GoodsBean, so the list and detail responses share one goods row
         * shape.
         */
        public List<OrderListBean.GoodsBean> goods;
    }
}
