/*
 * Event that passes the loaded MemberInfoBean as is, without copying it.
 */
package com.evtevia.shopassistant.event;

import com.evtevia.shopassistant.bean.member.MemberInfoBean;

/**
 * 会员详情已加载
 */
public class MemberInfoEvent {
    public MemberInfoBean infoBean;

    public MemberInfoEvent(MemberInfoBean infoBean) {
        this.infoBean = infoBean;
    }
}
