package com.evtevia.shopassistant.bean.member;

import com.easy.module.net.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 会员详情
 */
public class MemberInfoBean extends BaseResponse {
    /**
     * Null when the response has no data; check before passing it to the recharge screen.
     */
    public DataBean data;

    /**
     * Serializable so the recharge screen can take it through an Intent.
     */
    public static class DataBean implements Serializable {
        public String id;
        public String nickname;
        public String realname;
        public String mobile;
        public String avatar;
        public String create_time;
        /** wechat / app / wxapp / pc / wap / import / others */
        public String come_from;
        public String level_name;
        public List<TagsBean> tags;
        public String balance;
        public String credit;
        public int coupon_count;

        /**
         * Must also be Serializable, or writing DataBean into an Intent fails on its tags list.
         */
        public static class TagsBean implements Serializable {
            public String name;
        }
    }
}
