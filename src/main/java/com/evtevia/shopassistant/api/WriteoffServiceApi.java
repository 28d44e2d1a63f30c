/*
 * Builds the HTTP calls for four write-off flows: mall orders, booking orders, limited-use (time
 * goods) orders and coupons. Each flow has a base URL constant, and its endpoint constants append
 * a path segment to that base. Methods with arguments pack them into a HashMap of string
 * parameters or pass on a map the caller built. They return whatever Observable RxUtils.request
 * gives for the HTTP method, URL and response bean class. The order, time-goods and coupon flows
 * each pair a lookup call for a scanned code with a POST that confirms the write-off. No state is
 * shared beyond the URL constants.
 */
package com.evtevia.shopassistant.api;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.bean.writeoff.OrderConfirmBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffBookingErrorBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffBookingRecordCountBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffBookingRecordListBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffCouponBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffCouponRecordBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffRecordCountBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffRecordListBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffTimeGoodsBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffTimeGoodsRecordCountBean;
import com.evtevia.shopassistant.bean.writeoff.WriteoffTimeGoodsRecordListBean;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class WriteoffServiceApi {

    private static final String URL_ORDER_WRITE_OFF = "https://shop.example/" + "shop/manage/order/verify";
    private static final String URL_ORDER_WRITE_OFF_RECORD = URL_ORDER_WRITE_OFF + "/verify-log";
    private static final String URL_ORDER_WRITE_OFF_COUNT = URL_ORDER_WRITE_OFF + "/verify-count";
    /**
     * Two calls share this /finish URL: finishOrderByCode GETs it with finish_code to look up the
     * order, and postOrderFinish POSTs to it with finish_code plus order_id to complete it.
     */
    private static final String URL_ORDER_WRITE_OFF_FINISH = URL_ORDER_WRITE_OFF + "/finish";

    /**
     * 商城订单核销日志
     *
     * @param page   页码
     * @param search 搜索
     * @return 日志
     */
    public static Observable<WriteoffRecordListBean> getWriteoffRecordList(String page, String search) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("search", search);
        // Page size is fixed at 15 and the caller only picks the page number; booking and
        // time-goods logs use the same 15, while coupon logs use 20.
        map.put("pagesize", "15");
        return RxUtils.request(HttpMethod.GET,
                URL_ORDER_WRITE_OFF_RECORD, WriteoffRecordListBean.class, map);
    }

    /**
     * 商城订单核销统计
     *
     * @return 今日 总和
     */
    public static Observable<WriteoffRecordCountBean> getWriteoffRecordCount() {
        // Takes no filter; it uses the RxUtils.request overload without a parameter map.
        return RxUtils.request(HttpMethod.GET,
                URL_ORDER_WRITE_OFF_COUNT, WriteoffRecordCountBean.class);
    }

    /**
     * 商城订单核销-扫码核销（获取订单信息）
     *
     * @param finishCode 核销码
     * @return 订单信息
     */
    public static Observable<OrderConfirmBean> finishOrderByCode(String finishCode) {
        Map<String, String> params = new HashMap<>();
        // The scanned code goes under finish_code; postOrderFinish later sends this same key,
        // together with order_id, to the same URL.
        params.put("finish_code", finishCode);
        return RxUtils.request(HttpMethod.GET,
                URL_ORDER_WRITE_OFF_FINISH, OrderConfirmBean.class, params);
    }

    /**
     * 商城订单核销-扫码核销（完成订单）
     *
     * @param finishCode 核销码
     * @param orderId    订单id
     */
    public static Observable<BaseResponse> postOrderFinish(String finishCode, String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("finish_code", finishCode);
        params.put("order_id", orderId);
        // Unlike the lookup, this is a POST and adds order_id next to finish_code; the reply is
        // read only as a plain BaseResponse.
        return RxUtils.request(HttpMethod.POST, URL_ORDER_WRITE_OFF_FINISH,
                BaseResponse.class, params);
    }

    /**
     * 订单-扫码-手机核销
     *
     * @param finishCode finish_code
     * @param orderId    order_id
     */
    public static Observable<WriteoffBookingErrorBean> finishBookingMobile(String finishCode, String orderId) {
        // Posts to the booking module's finish-mobile endpoint rather than the mall order URL,
        // sends no password (unlike finishBooking) and parses the reply as
        // WriteoffBookingErrorBean. The URL constant is declared further down, which a method body
        // may reference regardless of declaration order.
        Map<String, String> params = new HashMap<>();
        params.put("finish_code", finishCode);
        params.put("order_id", orderId);
        return RxUtils.request(HttpMethod.POST, URL_BOOKING_WRITE_OFF_MOBILE,
                WriteoffBookingErrorBean.class, params);
    }

    /**
     * Base for booking write-off: batch, finish, finish-mobile, statistics and the mobile list all
     * append to it.
     */
    private static final String URL_BOOKING_WRITE_OFF = "https://shop.example/" + "shop/apps/booking/manage/index";

    private static final String URL_BOOKING_WRITE_OFF_BATCH = URL_BOOKING_WRITE_OFF + "/listbatch";
    private static final String URL_BOOKING_WRITE_OFF_FINISH = URL_BOOKING_WRITE_OFF + "/finish";
    private static final String URL_BOOKING_WRITE_OFF_MOBILE = URL_BOOKING_WRITE_OFF + "/finish-mobile";
    private static final String URL_BOOKING_WRITE_OFF_RECORD_COUNT = URL_BOOKING_WRITE_OFF + "/liststatistic";
    private static final String URL_BOOKING_WRITE_OFF_RECORD_LIST = URL_BOOKING_WRITE_OFF + "/listbookingmobile";

    /**
     * 预约订单-批量条码核销
     *
     * @param orderContent 条码的订单id
     * @param password     密码
     */
    public static Observable<BaseResponse> batchFinishBookings(String orderContent, String password) {
        Map<String, String> map = new HashMap<>();
        // orderContent, the order ids read from the barcodes, is sent as one order_id string, so
        // any joining of several ids into it happens in the caller.
        map.put("order_id", orderContent);
        map.put("password", password);
        return RxUtils.request(HttpMethod.POST, URL_BOOKING_WRITE_OFF_BATCH,
                BaseResponse.class, map);
    }

    /**
     * 预约订单-扫码核销
     *
     * @param finishCode 订单finish_code
     * @param orderId    订单order_id
     * @param password   密码
     */
    public static Observable<BaseResponse> finishBooking(String finishCode, String orderId, String password) {
        Map<String, String> map = new HashMap<>();
        // Same finish_code and order_id pair as finishBookingMobile, but with password added and
        // sent to the /finish path instead of /finish-mobile.
        map.put("password", password);
        map.put("finish_code", finishCode);
        map.put("order_id", orderId);
        return RxUtils.request(HttpMethod.POST, URL_BOOKING_WRITE_OFF_FINISH,
                BaseResponse.class, map);
    }

    /**
     * 预约订单-扫码-日志-统计
     */
    public static Observable<WriteoffBookingRecordCountBean> getBookingRecordCount() {
        return RxUtils.request(HttpMethod.GET,
                URL_BOOKING_WRITE_OFF_RECORD_COUNT, WriteoffBookingRecordCountBean.class);
    }

    /**
     * 预约订单-扫码-日志-列表
     *
     * @param page   页码
     * @param search 搜索
     */
    public static Observable<WriteoffBookingRecordListBean> getBookingRecordList(String page, String search) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        // Booking logs send the search text under keyword, whereas the order and time-goods logs
        // send it under search; the page size is again 15.
        map.put("keyword", search);
        map.put("pagesize", "15");
        return RxUtils.request(HttpMethod.GET,
                URL_BOOKING_WRITE_OFF_RECORD_LIST, WriteoffBookingRecordListBean.class, map);
    }


    private static final String URL_TIME_GOODS_WRITE_OFF = "https://shop.example/" + "shop/apps/timegoods/manage/check";
    private static final String URL_TIME_GOODS_WRITE_OFF_INFO = URL_TIME_GOODS_WRITE_OFF + "/writeoff-info";
    private static final String URL_TIME_GOODS_WRITE_OFF_RECORD = URL_TIME_GOODS_WRITE_OFF + "/list";
    private static final String URL_TIME_GOODS_WRITE_OFF_RECORD_COUNT = URL_TIME_GOODS_WRITE_OFF + "/statistics";
    private static final String URL_TIME_GOODS_WRITE_OFF_FINISH = URL_TIME_GOODS_WRITE_OFF + "/wxapp-writeoff";

    /**
     * 限次核销 - 获取订单商品信息
     *
     * @param writeoffCode 核销码
     * @param orderId      订单id
     * @return 核销相关信息
     */
    public static Observable<WriteoffTimeGoodsBean> getTimeGoodsWriteoffInfo(String writeoffCode, String orderId) {
        Map<String, String> params = new HashMap<>();
        // The time-goods endpoint gets the write-off code as code and the order id as other, not
        // the finish_code/order_id keys the order flows use.
        params.put("code", writeoffCode);
        params.put("other", orderId);
        return RxUtils.request(HttpMethod.GET,
                URL_TIME_GOODS_WRITE_OFF_INFO, WriteoffTimeGoodsBean.class, params);
    }

    /**
     * 限次核销 - 点击核销
     *
     * @param params params
     * @return 结果
     */
    public static Observable<BaseResponse> writeoffTimeGoods(Map<String, String> params) {
        // The caller builds the whole parameter map, so the keys this endpoint needs are set at
        // the call site; this method adds nothing and posts the map as given.
        return RxUtils.request(HttpMethod.POST, URL_TIME_GOODS_WRITE_OFF_FINISH,
                BaseResponse.class, params);
    }

    /**
     * 限次核销 - 日志列表
     *
     * @param page   页码
     * @param search 搜索
     */
    public static Observable<WriteoffTimeGoodsRecordListBean> getTimeGoodsRecordList(String page, String search) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("search", search);
        // Same paging as the mall order log: text under search and a fixed page size of 15.
        map.put("pagesize", "15");
        return RxUtils.request(HttpMethod.GET,
                URL_TIME_GOODS_WRITE_OFF_RECORD, WriteoffTimeGoodsRecordListBean.class, map);
    }

    /**
     * 限次核销 - 日志统计
     */
    public static Observable<WriteoffTimeGoodsRecordCountBean> getTimeGoodsRecordCount() {
        return RxUtils.request(HttpMethod.GET,
                URL_TIME_GOODS_WRITE_OFF_RECORD_COUNT, WriteoffTimeGoodsRecordCountBean.class);
    }

    /**
     * Base for the coupon lookup, confirm and log endpoints.
     */
    private static final String URL_COUPON_WRITE_OFF = "https://shop.example/" + "shop/manage/member/coupon";
    private static final String URL_COUPON_WRITE_OFF_INFO = URL_COUPON_WRITE_OFF + "/get-verify-info";
    private static final String URL_COUPON_WRITE_OFF_FINISH = URL_COUPON_WRITE_OFF + "/confirm-verify";
    private static final String URL_COUPON_WRITE_OFF_RECORD = URL_COUPON_WRITE_OFF + "/get-verify-logs";

    /**
     * 优惠劵核销-获取信息
     *
     * @param code code
     */
    public static Observable<WriteoffCouponBean> getCouponWriteoffInfo(String code) {
        Map<String, String> params = new HashMap<>();
        // Only the scanned code is sent here; confirmCouponWriteoff then posts a caller-built map
        // to the confirm endpoint.
        params.put("code", code);
        return RxUtils.request(HttpMethod.GET,
                URL_COUPON_WRITE_OFF_INFO, WriteoffCouponBean.class, params);
    }

    /**
     * 优惠劵核销-核销
     *
     * @param params 核销数据
     */
    public static Observable<BaseResponse> confirmCouponWriteoff(Map<String, String> params) {
        return RxUtils.request(HttpMethod.POST, URL_COUPON_WRITE_OFF_FINISH,
                BaseResponse.class, params);
    }

    /**
     * 优惠券-优惠卷核销-日志-列表
     *
     * @param page 页码
     */
    public static Observable<WriteoffCouponRecordBean> getCouponRecordList(String page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        // Coupon logs page 20 rows per request, not the 15 used by the other write-off logs, and
        // take no search text.
        params.put("pagesize", "20");
        return RxUtils.request(HttpMethod.GET, URL_COUPON_WRITE_OFF_RECORD,
                WriteoffCouponRecordBean.class, params);
    }

}
