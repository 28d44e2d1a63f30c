/*
 * Wraps the member endpoints: paged member lists and details, trade records, commission-agent
 * status changes, balance or credit top-ups, and coupon listing and sending. Each method packs its
 * arguments as string form fields, adds fixed values such as page size, and returns the Observable
 * from RxUtils.request for the given URL and response class. Nothing here keeps state between
 * calls.
 */
package com.evtevia.shopassistant.api;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.bean.member.CouponCanAddListBean;
import com.evtevia.shopassistant.bean.member.MemberCouponListBean;
import com.evtevia.shopassistant.bean.member.MemberDealBean;
import com.evtevia.shopassistant.bean.member.MemberInfoBean;
import com.evtevia.shopassistant.bean.member.MemberListBean;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class MemberServiceApi {
    public static Observable<MemberListBean> listMembers(String page, String keywords) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("keywords", keywords);
        // Member lists come 15 per page. page is a string, so callers pass the number as text, for
        // example "2" for the second page.
        params.put("pagesize", "15");
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/member/list", MemberListBean.class, params);
    }

    public static Observable<MemberInfoBean> getMember(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/member/get", MemberInfoBean.class, params);
    }

    public static Observable<MemberDealBean> getMemberTrade(String id) {
        Map<String, String> params = new HashMap<>();
        // The trade endpoint reads the id as member_id, while getMember sends it as id.
        params.put("member_id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/member/get-trade", MemberDealBean.class, params);
    }

    public static Observable<BaseResponse> changeAgentStatus(String id, boolean isValid) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", id);
        // true sends status 1 and false sends -1; no other value can be produced here.
        params.put("status", isValid ? "1" : "-1");
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/commission/manage/agent/change-status", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> deleteAgent(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", id);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/commission/manage/agent/delete", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> manualCommission(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", id);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/commission/manage/agent/manual-commission", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> rechargeMember(String id, String sum, String remark, boolean isBalance) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", id);
        params.put("sum", sum);
        params.put("remark", remark);
        // isBalance chooses the endpoint: true posts to recharge/balance and false to
        // recharge/credit. The fields sent are the same for both.
        return RxUtils.request(HttpMethod.POST, isBalance
                ? "https://shop.example/shop/manage/member/recharge/balance"
                : "https://shop.example/shop/manage/member/recharge/credit", BaseResponse.class, params);
    }

    public static Observable<MemberCouponListBean> listMemberCoupons(String id, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", id);
        params.put("page", page);
        params.put("pagesize", "15");
        // status is fixed at 0 and the page size at 15, so callers cannot request another status
        // through this method.
        params.put("status", "0");
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/member/coupon/record", MemberCouponListBean.class, params);
    }

    public static Observable<CouponCanAddListBean> listCouponsToAdd(String id, String page, String keywords) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", id);
        params.put("page", page);
        params.put("keywords", keywords);
        // Coupons that can be added come 50 per page, more than the 15 used for member and
        // coupon-record lists.
        params.put("pagesize", "50");
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/member/coupon/list", CouponCanAddListBean.class, params);
    }

    public static Observable<BaseResponse> sendCoupon(Map<String, String> params) {
        // The caller builds every field itself; the map is passed on unchanged.
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/member/coupon/send", BaseResponse.class, params);
    }
}
