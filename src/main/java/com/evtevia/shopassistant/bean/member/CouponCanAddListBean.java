/*
 * List response of coupons that can be handed to a member.
 */
package com.evtevia.shopassistant.bean.member;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 可发放给会员的优惠券
 */
public class CouponCanAddListBean extends BaseResponse {
    public List<ListBean> list;

    /**
     * Each entry exposes id, title and content as plain strings.
     */
    public static class ListBean {
        public String id;
        public String title;
        /** 优惠内容，如"满100减10" */
        public String content;
    }
}
