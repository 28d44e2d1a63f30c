package com.evtevia.shopassistant.event;

/**
 * 会员优惠券有变动
 */
public class MemberCouponRefreshEvent {
}
