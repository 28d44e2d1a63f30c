/*
 * Wraps the order endpoints: filtered, paged order lists, order detail, price changes, shipping,
 * paying, finishing and pickup, and order remarks. listOrders reads an OrderSearchCondition, fills
 * in defaults for blank fields and writes them back into that object before sending, so the
 * caller's condition shows what was actually requested. The other methods either pack ids and text
 * as string form fields or pass a caller-built map unchanged, and return the Observable from
 * RxUtils.request.
 */
package com.evtevia.shopassistant.api;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.bean.order.OrderChangePriceListBean;
import com.evtevia.shopassistant.bean.order.OrderDetailBean;
import com.evtevia.shopassistant.bean.order.OrderListBean;
import com.evtevia.shopassistant.bean.order.OrderRemarksListBean;
import com.evtevia.shopassistant.bean.order.OrderSendInfoBean;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class OrderServiceApi {
    /**
     * orderType is appended to the list URL as a path segment. orderSearchCondition is read
     * without a null check, so it must not be null.
     */
    public static Observable<OrderListBean> listOrders(String orderType, OrderSearchCondition orderSearchCondition) {
        Map<String, String> params = new HashMap<>();
        // keywords is sent as it is, null included; no default is applied.
        params.put("keywords", orderSearchCondition.keywords);

        // Only a null page becomes "1"; an empty string is kept, unlike the fields below, which
        // also replace empty strings.
        orderSearchCondition.page = orderSearchCondition.page == null ? "1" : orderSearchCondition.page;
        params.put("page", orderSearchCondition.page);

        // Example: null or "" becomes "15", while "30" stays "30". The chosen value is stored back
        // into the condition.
        orderSearchCondition.pageSize = orderSearchCondition.pageSize == null || orderSearchCondition.pageSize.length() <= 0 ? "15" : orderSearchCondition.pageSize;
        params.put("pagesize", orderSearchCondition.pageSize);

        // A blank keywordsType defaults to order_no, so that is the keyword type sent unless the
        // caller sets another.
        orderSearchCondition.keywordsType = orderSearchCondition.keywordsType == null || orderSearchCondition.keywordsType.length() <= 0 ? "order_no" : orderSearchCondition.keywordsType;
        params.put("keywords_type", orderSearchCondition.keywordsType);

        // memberId and facePayCodeId become empty strings when null or empty, so both keys are
        // present in every list request, even when not filtering.
        orderSearchCondition.memberId = orderSearchCondition.memberId == null || orderSearchCondition.memberId.length() <= 0 ? "" : orderSearchCondition.memberId;
        params.put("member_id", orderSearchCondition.memberId);

        orderSearchCondition.facePayCodeId = orderSearchCondition.facePayCodeId == null || orderSearchCondition.facePayCodeId.length() <= 0 ? "" : orderSearchCondition.facePayCodeId;
        params.put("facepay_code_id", orderSearchCondition.facePayCodeId);

        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/order/list/" + orderType, OrderListBean.class, params);
    }


    public static Observable<OrderDetailBean> getOrderDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/order/detail/one", OrderDetailBean.class, params);
    }

    public static Observable<OrderChangePriceListBean> getChangePriceList(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/order/op/change-price", OrderChangePriceListBean.class, params);
    }

    /**
     * Uses the same URL as getChangePriceList, but as POST with a map the caller fills completely.
     */
    public static Observable<BaseResponse> changeOrderPrice(Map<String, String> params) {
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/order/op/change-price", BaseResponse.class, params);
    }

    public static Observable<OrderSendInfoBean> getSendInfo(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/order/op/send", OrderSendInfoBean.class, params);
    }

    /**
     * Same URL as getSendInfo, sent as POST with the caller's map.
     */
    public static Observable<BaseResponse> sendOrder(Map<String, String> params) {
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/order/op/send", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> payOrFinishOrder(String id, String remark, boolean isPay) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // isPay picks the pay or finish endpoint; in both cases the remark argument is sent under
        // the key password.
        params.put("password", remark);
        return RxUtils.request(HttpMethod.POST, isPay
                ? "https://shop.example/shop/manage/order/op/pay"
                : "https://shop.example/shop/manage/order/op/finish", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> fetchOrder(String orderId, String remark, String pickupCode) {
        Map<String, String> params = new HashMap<>();
        params.put("id", orderId);
        // As in payOrFinishOrder, remark goes under password, and pickupCode is sent under mobile.
        params.put("password", remark);
        params.put("mobile", pickupCode);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/order/op/fetch", BaseResponse.class, params);
    }

    public static Observable<OrderRemarksListBean> getOrderRemarks(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/order/op/remark", OrderRemarksListBean.class, params);
    }

    /**
     * Same remark URL as getOrderRemarks, sent as POST with the id and the new remark text.
     */
    public static Observable<BaseResponse> addOrderRemark(String id, String remark) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("remark", remark);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/order/op/remark", BaseResponse.class, params);
    }


    /**
     * Mutable holder for list filters. listOrders overwrites blank page, pageSize, keywordsType,
     * memberId and facePayCodeId with their defaults, so reusing one object keeps those values on
     * the next call.
     */
    public static class OrderSearchCondition {
        public String keywords;
        public String page;
        public String pageSize;
        public String keywordsType;
        public String memberId;
        public String facePayCodeId;
    }
}
