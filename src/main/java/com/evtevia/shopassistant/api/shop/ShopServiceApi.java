/*
 * Wraps the shop-level requests: the app update check, shop and store listing and switching,
 * dashboard and statistics figures, notices, settings, permissions, the workbench app list and
 * write-off ranking. Every method fills a parameter map where needed and returns the Observable
 * from RxUtils.request for a response bean, except getTopRank, which asks for the raw body as a
 * String. No fields are held. Optional filters in getTopRank and getStoreStatistics are left out
 * of the map rather than sent blank. getStoreStatisticsScreen folds its two bounds into one
 * JSON-style string parameter.
 */
package com.evtevia.shopassistant.api.shop;

import android.text.TextUtils;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.bean.account.PowerBean;
import com.evtevia.shopassistant.bean.number.GoodChartBean;
import com.evtevia.shopassistant.bean.number.GoodsPayBean;
import com.evtevia.shopassistant.bean.number.StaticIndexBean;
import com.evtevia.shopassistant.bean.number.StoreStatisticsBean;
import com.evtevia.shopassistant.bean.number.StoreStatisticsScreenBean;
import com.evtevia.shopassistant.bean.shop.AppListBean;
import com.evtevia.shopassistant.bean.shop.NoticeListBean;
import com.evtevia.shopassistant.bean.shop.SettingsBean;
import com.evtevia.shopassistant.bean.shop.ShopDatasBean;
import com.evtevia.shopassistant.bean.shop.ShopListBean;
import com.evtevia.shopassistant.bean.shop.ShopStoreInfoBean;
import com.evtevia.shopassistant.bean.shop.StoreDashboardBean;
import com.evtevia.shopassistant.bean.shop.StoreDatasBean;
import com.evtevia.shopassistant.bean.shop.StoreDealInfoBean;
import com.evtevia.shopassistant.bean.shop.StoreOrdersBean;
import com.evtevia.shopassistant.bean.shop.WriteOffScoreBean;
import com.evtevia.shopassistant.bean.store.RemoteVersionData;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:店铺相关请求接口
 */

public class ShopServiceApi {
    /*检查app最新版本*/
    public static Observable<RemoteVersionData> checkAppUpdate() {
        // Takes no parameters; the version data is parsed into RemoteVersionData for the caller to
        // compare.
        return RxUtils.request(HttpMethod.GET,
                "https://shop.example/shop/apps/manageapp/manage/update/check",
                RemoteVersionData.class);
    }

    // ****************************************************************************
    // ***************************************店铺系列***************************************
    // ****************************************************************************

    /**
     * 获取店铺列表
     */
    public static Observable<ShopListBean> getShopList(Map<String, String> params) {
        // The caller's map is changed in place: source is set to assistant, overwriting any
        // existing value, so passing an unmodifiable map would throw
        // UnsupportedOperationException.
        params.put("source", "assistant");
        return RxUtils.request(HttpMethod.GET,
                "https://shop.example/api/site/account/shops/list",
                ShopListBean.class,
                params);
    }

    /**
     * 获取店铺信息
     */
    public static Observable<ShopStoreInfoBean> getShopStoreInfo(Map<String, String> params) {
        // Params are forwarded untouched, unlike getShopList, which adds source.
        return RxUtils.request(HttpMethod.GET,
                "https://shop.example/api/site/account/shops/index/shop-info",
                ShopStoreInfoBean.class,
                params);
    }

    /**
     * 商城切换
     */
    public static Observable<BaseResponse> switchShop(String id) {
        // enter_flag is fixed to "1" on every shop switch, while switchStore sends only the id.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("enter_flag", "1");
        return RxUtils.request(HttpMethod.GET,
                "https://shop.example/api/site/account/shops/switch",
                BaseResponse.class,
                params);
    }

    /**
     * 店铺切换
     */
    public static Observable<BaseResponse> switchStore(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET,
                "https://shop.example/api/site/account/shops/switch-store",
                BaseResponse.class,
                params);
    }

    // ****************************************************************************
    // ***************************************店铺数据***************************************
    // ****************************************************************************

    /**
     * 店铺数据
     */
    public static Observable<StoreDashboardBean> getStoreDashboard() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/dashboard", StoreDashboardBean.class);
    }

    /**
     * 店铺成交信息
     */
    public static Observable<StoreDealInfoBean> getStoreDealInfo(String type) {
        // type is forwarded as given; a null value is still put into the map under type.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/dashboard/deal-info", StoreDealInfoBean.class, params);
    }

    /**
     * 店铺订单管理
     */
    public static Observable<StoreOrdersBean> getStoreOrders() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/order/index", StoreOrdersBean.class);
    }
    // ****************************************************************************
    // ***************************************数据统计***************************************
    // ****************************************************************************

    /**
     * 数据统计
     */
    public static Observable<StaticIndexBean> getStaticIndex(String dayType) {
        // dayType is sent under is_yesterday unchanged, so the caller provides the exact string
        // the server expects.
        Map<String, String> params = new HashMap<>();
        params.put("is_yesterday", dayType);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/statistics/index", StaticIndexBean.class, params);
    }

    /**
     * 数据统计-商品部分：获取商品数量
     */
    public static Observable<GoodsPayBean> getGoodsPayNumber(String date) {
        // date is forwarded unchanged as the only parameter.
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/statistics/goods/number", GoodsPayBean.class, params);
    }

    /**
     * 数据统计-商品部分：获取商品支付图表
     */
    public static Observable<GoodChartBean> getGoodsChart(String start, String end) {
        // Both start and end keys are always put, even when a value is null, unlike getTopRank,
        // which omits empty bounds.
        Map<String, String> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/statistics/goods/chart", GoodChartBean.class, params);
    }

    /**
     * 数据统计-商城交易部分：获取商城交易
     */
    public static Observable<ShopDatasBean> getShopTradeDatas(String start, String end) {
        // Same two-key start/end shape as getGoodsChart, aimed at the trade statistics path.
        Map<String, String> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/statistics/trade", ShopDatasBean.class, params);
    }
    // ****************************************************************************
    // ***************************************店铺统计***************************************
    // ****************************************************************************

    /**
     * 数据统计-店铺每日明细
     */
    public static Observable<StoreDatasBean> getStoreDailyData(String start, String end, String screen) {
        // The range goes out as array-style keys time[0] and time[1], screen_type is fixed to day,
        // and screen fills screen_condition.
        Map<String, String> params = new HashMap<>();
        params.put("time[0]", start);
        params.put("time[1]", end);
        params.put("screen_type", "day");
        params.put("screen_condition", screen);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/store/store-statistic/get-daily-data", StoreDatasBean.class, params);
    }


    // ****************************************************************************
    // ***************************************公告系统***************************************
    // ****************************************************************************

    /**
     * 读取公告列表
     */
    public static Observable<NoticeListBean> getNoticeList(String page) {
        // Page size is fixed at 15; only page varies between calls.
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("pagesize", "15");
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/site/notice/list", NoticeListBean.class, params);
    }

    /**
     * 获取系统设置
     */
    public static Observable<SettingsBean> getSettings() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/api/site/settings/get", SettingsBean.class);
    }

    /**
     * 权限菜单
     */
    public static Observable<PowerBean> getPower() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/perm/get", PowerBean.class);
    }

    /**
     * 获取总销售额
     */
    public static Observable<BaseResponse> getAllPayPrice() {
        // The total is returned inside a plain BaseResponse rather than a dedicated bean.
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/statistics/trade/get-all-pay-price", BaseResponse.class);
    }

    /**
     * 获取排行榜
     */
    public static Observable<String> getTopRank(String type, String start, String end, int requestType) {
        // type is always sent.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // TextUtils.isEmpty is true for both null and "", so an empty start or end is omitted
        // rather than sent blank.
        if (!TextUtils.isEmpty(start)) {
            params.put("start", start);
        }
        if (!TextUtils.isEmpty(end)) {
            params.put("end", end);
        }
        // requestType 1 selects the top-goods path; any other value, e.g. 0 or 2, falls through to
        // the top-member path.
        String url = requestType == 1 ? "https://shop.example/shop/manage/statistics/goods/get-top-good"
                : "https://shop.example/shop/manage/statistics/member/get-top-member";
        // The body is requested as a String, so parsing is left to the caller.
        return RxUtils.request(HttpMethod.GET, url, String.class, params);
    }

    /**
     * 店铺统计-支付情况
     */
    public static Observable<StoreStatisticsBean> getStoreStatistics(String screenType) {
        Map<String, String> params = new HashMap<>();
        // Only null is checked: a null screenType sends no type key, but an empty string is still
        // sent.
        if (screenType != null) {
            params.put("type", screenType);
        }
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/store/store-statistic/detail", StoreStatisticsBean.class, params);
    }
    /**
     * 店铺统计-按时间段筛选
     */
    public static Observable<StoreStatisticsScreenBean> getStoreStatisticsScreen(String start, String end) {

        // The two values are inserted verbatim between quotes; e.g. start "a" and end "b" give
        // {"start_time":"a","end_time":"b"}, and a null start becomes the text null inside the
        // quotes.
        String time = "{" +
                "\"start_time\":\""+start+"\"," +
                "\"end_time\":\""+end+"\"}";
        Map<String, String> params = new HashMap<>();
        // The whole JSON string travels as the single time parameter, posted to a manage-side
        // store-statistic path rather than the store-side one used by the other store statistics
        // calls.
        params.put("time", time);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/manage/store-statistic/get-all-screen", StoreStatisticsScreenBean.class, params);
    }
    // ****************************************************************************
    // ***************************************工作台***************************************
    // ****************************************************************************

    /**
     * 工作台
     */
    public static Observable<AppListBean> getAppList() {
        // No parameters; the workbench list comes back as AppListBean.
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/manage/perm/has", AppListBean.class);
    }

    // ****************************************************************************
    // ***************************************核销***************************************
    // ****************************************************************************

    /**
     * 核销排名
     */
    public static Observable<WriteOffScoreBean> getWriteOffRank(Map<String, String> params) {
        // The caller's map is passed through untouched to the verify-rank path.
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/store/store-statistic/verify-rank", WriteOffScoreBean.class, params);
    }
}
