/*
 * Chat-session member response whose only content beyond BaseResponse is the basic profile.
 */
package com.evtevia.shopassistant.bean.chat;

import com.easy.module.net.BaseResponse;

/**
 * 会话中的会员信息
 */
public class MemberInfo extends BaseResponse {
    /**
     * There is no setter here, so getBasic returns null unless this field is filled reflectively.
     */
    private Basic basic;

    public Basic getBasic() {
        return basic;
    }

    public static class Basic {
        public String nickname;
        public String mobile;
        public String level_name;
        public String avatar;
    }
}
