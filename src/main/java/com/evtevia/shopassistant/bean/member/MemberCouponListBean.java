/*
 * List response of the coupons a member holds.
 */
package com.evtevia.shopassistant.bean.member;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 会员持有的优惠券
 */
public class MemberCouponListBean extends BaseResponse {
    public List<ListBean> list;

    /**
     * start_time, end_time and status are kept as raw strings; nothing here parses or compares
     * them.
     */
    public static class ListBean {
        public String id;
        public String title;
        /** 优惠内容，如"满100减10" */
        public String content;
        public String start_time;
        public String end_time;
        public String status;
    }
}
