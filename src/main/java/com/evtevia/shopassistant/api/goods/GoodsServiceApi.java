/*
 * Builds the goods-management requests for both the store side and the merchant or admin side.
 * Each static method packs its arguments into a string-to-string parameter map and passes the HTTP
 * method, endpoint and response type to RxUtils.request, returning that Observable to the caller.
 * No state is kept between calls. The only branching is on the SpManager role flags, which pick a
 * store or merchant endpoint, and on whether a save map carries goods_id. Subscription, threading
 * and error handling of the returned streams are left to callers.
 */
package com.evtevia.shopassistant.api.goods;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.bean.goods.GoodsAuditListBean;
import com.evtevia.shopassistant.bean.goods.GoodsGroupListBean;
import com.evtevia.shopassistant.bean.goods.GoodsListBean;
import com.evtevia.shopassistant.bean.goods.GoodsStoreBean;
import com.evtevia.shopassistant.bean.goods.GoodsStoreOptionListBean;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.utils.SpManager;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:商品相关请求接口
 */

public class GoodsServiceApi {

    // ****************************************************************************
    // ***************************************商品管理***************************************
    // ****************************************************************************
    /**
     * 商品列表
     */
    public static Observable<GoodsListBean> getGoodsList(Map<String, String> map) {
        // When SpManager.isStore() is true the store-side list path is used, otherwise the manage
        // path; the caller's map is forwarded unchanged to whichever is chosen.
        if (SpManager.isStore())
            return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/store/goods/list", GoodsListBean.class, map);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/goods/list", GoodsListBean.class, map);
    }

    /**
     * 新增商品数据模板
     */
    public static Observable<GoodsTemplateBean> getGoodsTemplate() {
        // No parameters are sent; the response shares the GoodsTemplateBean type with
        // getGoodsForEdit, so add and edit forms parse into one model.
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/goods/add", GoodsTemplateBean.class);
    }

    /**
     * 编辑商品数据
     */
    public static Observable<GoodsTemplateBean> getGoodsForEdit(String id) {
        // A new map per call keeps requests independent; the id goes under goods_id, the same key
        // saveGoods tests to pick the edit path.
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/goods/edit", GoodsTemplateBean.class, params);
    }

    /**
     * 新增/编辑商品保存
     */
    public static Observable<BaseResponse> saveGoods(Map<String, String> params) {
        // The path is chosen by key presence alone: any map holding goods_id, even with an empty
        // value, posts to edit, and one without it posts to add. E.g. {goods_id=12, title=x} goes
        // to edit, {title=x} to add.
        return RxUtils.request(HttpMethod.POST,
                params.containsKey("goods_id") ? "https://shop.example/shop/manage/goods/edit" : "https://shop.example/shop/manage/goods/add", BaseResponse.class, params);
    }

    /**
     * 商品详情
     */
    public static Observable<GoodsStoreBean> getStoreGoods(String goodsId) {
        // Store-side detail is read with a GET on the store edit path, while editStoreGoods posts
        // changes to the separate edit-goods path.
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/store/goods/edit", GoodsStoreBean.class, params);
    }

    /**
     * 获取商品规格
     */
    public static Observable<GoodsStoreOptionListBean> getGoodsOptions(String goodsId) {
        // Options are requested per goods id and come back as their own list bean, separate from
        // the GoodsStoreBean detail.
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/store/store/goods/get-goods-option", GoodsStoreOptionListBean.class, params);
    }

    /**
     * 编辑商品
     */
    public static Observable<GoodsStoreBean> editStoreGoods(Map<String, String> params) {
        // The caller's map is posted exactly as given; no key is added here, so the caller
        // supplies every field, including what identifies the goods.
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/store/store/goods/edit-goods", GoodsStoreBean.class, params);
    }

    /**
     * 删除商品
     */
    public static Observable<BaseResponse> deleteGoods(String ids) {
        // ids is sent as one string under goods_ids and is neither split nor checked here, so a
        // multi-item string reaches the server unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("goods_ids", ids);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/goods/change-delete", BaseResponse.class, params);
    }

    /**
     * 切换商品上下架
     */
    public static Observable<BaseResponse> setGoodsOnSaleAndStock(String ids, boolean onSale) {
        // Uses the same goods_ids key as the delete, recycle and real-delete calls.
        Map<String, String> params = new HashMap<>();
        params.put("goods_ids", ids);
        // A true onSale sends status "1" and false sends "0". The server reads this value, so the
        // mapping must not be inverted.
        params.put("status", onSale ? "1" : "0");
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/goods/change-on-sale-and-stock", BaseResponse.class, params);
    }

    /**
     * 批量修改商品规格状态
     */
    public static Observable<BaseResponse> batchEditGoodsOption(String ids, boolean onSale, String hasOption) {
        // Unlike setGoodsOnSaleAndStock, the ids go under ids and the flag is sent as a
        // field/value pair with field fixed to status; hasOption is forwarded as given.
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("field", "status");
        params.put("value", onSale ? "1" : "0");
        params.put("has_option", hasOption);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/store/store/goods/batch-edit-option", BaseResponse.class, params);
    }

    /**
     * 放入回收站
     */
    public static Observable<BaseResponse> recycleGoods(String ids) {
        // Recycling, deleting and real deletion each post the same goods_ids shape to distinct
        // change-* paths, so the path alone decides which action runs.
        Map<String, String> params = new HashMap<>();
        params.put("goods_ids", ids);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/goods/change-recycle", BaseResponse.class, params);
    }

    /**
     * 彻底删除
     */
    public static Observable<BaseResponse> realDeleteGoods(String ids) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_ids", ids);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/goods/change-real-delete", BaseResponse.class, params);
    }

    /**
     * 获取能否推广该商品
     */
    public static Observable<BaseResponse> generalizeGoods(String id) {
        // Sends the key id rather than goods_id, and the answer arrives only as a BaseResponse.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/goods/generalize", BaseResponse.class, params);
    }

    // ****************************************************************************
    // ***************************************商品审核***************************************
    // ****************************************************************************
    /**
     * 商品审核列表
     */
    public static Observable<GoodsAuditListBean> getGoodsAuditList(Map<String, String> params) {
        // isMerch selects the merchant goods list; otherwise the audit list path is used, with the
        // same params in both cases.
        if (SpManager.isMerch())
            return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/merch/manage/goods/merch-goods-list", GoodsAuditListBean.class, params);
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/merch/manage/goods/audit-list", GoodsAuditListBean.class, params);
    }

    /**
     * 商品审核拒绝
     */
    public static Observable<BaseResponse> refuseGoods(String goodsId, String refuseReason) {
        // The reason is sent as given under refuse_reason alongside goods_id.
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        params.put("refuse_reason", refuseReason);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/merch/manage/goods/refuse", BaseResponse.class, params);
    }

    /**
     * 商品审核同意
     */
    public static Observable<BaseResponse> agreeGoods(String goodsId, String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        params.put("group_id", groupId);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/merch/manage/goods/agree", BaseResponse.class, params);
    }

    /**
     * 商品分组列表
     */
    public static Observable<GoodsGroupListBean> getGoodsGroupList() {
        // pager is fixed at "0" on every call; the method accepts no paging arguments.
        Map<String, String> params = new HashMap<>();
        params.put("pager", "0");
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/goods/group/list", GoodsGroupListBean.class, params);
    }
}
