/*
 * Persists login, shop, store, permission, goods-spec and chat state in one named SPUtils
 * preferences file through static key-based accessors. Each typed setter/getter pair wraps
 * putString/getString or putBoolean/getBoolean under a fixed key, so a value is read back only
 * through the same key. Object values (permissions, specs, SKU options, customer settings) are
 * stored as JSON strings and parsed again on read. The clear methods remove groups of keys, and
 * cleanup of a login is split between clearLoginSession and clearStoreInfo.
 */
package com.evtevia.shopassistant.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.easy.module.utils.GsonUtil;
import com.evtevia.shopassistant.bean.account.PowerBean;
import com.evtevia.shopassistant.bean.chat.CustomerSetting;
import com.evtevia.shopassistant.bean.goods.OptionsBean;
import com.evtevia.shopassistant.bean.goods.SpecsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SpManager {

    /**
     * Every accessor shares this one preferences file named "sp_evtevia", obtained once when the
     * class loads.
     */
    private static final SPUtils sp = SPUtils.getInstance("sp_evtevia");

    public static void putString(String key, String value) {
        sp.put(key, value);
    }

    public static String getString(String key) {
        return sp.getString(key);
    }

    public static void putBoolean(String key, boolean value) {
        sp.put(key, value);
    }

    /**
     * An absent key reads as false, so isStore and isMerch stay false until they are set.
     */
    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void remove(String key) {
        sp.remove(key);
    }

    /**
     * session_id is a separate key from chat_session_id, and clearLoginSession does not remove it.
     */
    public static void setSessionId(String sessionId) {
        putString("session_id", sessionId);
    }

    public static String getSessionId() {
        return getString("session_id");
    }

    public static void setShopId(String shopId) {
        putString("shop_id", shopId);
    }

    public static String getShopId() {
        return getString("shop_id");
    }

    public static void clearShopId() {
        sp.remove("shop_id");
    }

    public static void setUnionid(String unionid) {
        putString("unionid", unionid);
    }

    public static String getUnionid() {
        return getString("unionid");
    }

    public static void clearUnionid() {
        sp.remove("unionid");
    }

    public static void setUid(String uid) {
        putString("uid", uid);
    }

    public static String getUid() {
        return getString("uid");
    }

    public static void setNickname(String nickname) {
        putString("nickname", nickname);
    }

    public static String getNickname() {
        return getString("nickname");
    }

    public static void setAccount(String mobile) {
        putString("account", mobile);
    }

    public static String getAccount() {
        return getString("account");
    }

    public static String getStoreId() {
        return getString("store_id");
    }

    public static void setStoreId(String storeId) {
        putString("store_id", storeId);
    }

    /**
     * Removes the three store keys together; clearLoginSession leaves them, so both are needed to
     * drop all store state.
     */
    public static void clearStoreInfo() {
        sp.remove("is_store");
        sp.remove("store_id");
        sp.remove("store_name");
    }

    public static boolean isStore() {
        return getBoolean("is_store");
    }

    public static void setIsStore(boolean isStore) {
        putBoolean("is_store", isStore);
    }

    public static String getStoreName() {
        return getString("store_name");
    }

    public static void setStoreName(String storeName) {
        putString("store_name", storeName);
    }

    public static boolean isMerch() {
        return getBoolean("is_merch");
    }

    public static void setIsMerch(boolean isMerch) {
        putBoolean("is_merch", isMerch);
    }

    public static void setLoginAccount(String name) {
        putString("login_account", name);
    }

    public static String getLoginAccount() {
        return getString("login_account");
    }

    /**
     * Stored as given under login_password and removed again by clearLoginSession.
     */
    public static void setLoginPassword(String loginPassword) {
        putString("login_password", loginPassword);
    }

    public static String getLoginPassword() {
        return getString("login_password");
    }

    public static void setAttachmentRoot(String attachmentRoot) {
        putString("attachment_root", attachmentRoot);
    }

    public static String getAttachmentRoot() {
        return getString("attachment_root");
    }

    /**
     * order_keywords is removed both by clearOrderKeywords and by clearLoginSession.
     */
    public static void setOrderKeywords(String orderKeywords) {
        putString("order_keywords", orderKeywords);
    }

    public static String getOrderKeywords() {
        return getString("order_keywords");
    }

    public static void clearOrderKeywords() {
        sp.remove("order_keywords");
    }

    /**
     * Only the prems part of the bean is saved, and the passed bean is changed in place. When
     * isStore() is already true and store_perms exists, fourteen permission flags in prems are
     * first overwritten with the store values, so setIsStore must run before this call for store
     * permissions to apply.
     */
    public static void savePowerInfo(PowerBean bean) {

        if (SpManager.isStore() && bean.store_perms != null) {
            bean.prems.appsIndexManage = bean.store_perms.appsIndexManage;
            bean.prems.appsIndexManagewxapp = bean.store_perms.appsIndexManagewxapp;
            bean.prems.appsIndexView = bean.store_perms.appsIndexView;
            bean.prems.checkstandConsoleView = bean.store_perms.checkstandConsoleView;
            bean.prems.memberListView = bean.store_perms.memberListView;
            bean.prems.goodsManage = bean.store_perms.goodsManage;
            bean.prems.goodsView = bean.store_perms.goodsView;
            bean.prems.orderManage = bean.store_perms.orderManage;
            bean.prems.orderView = bean.store_perms.orderView;
            bean.prems.settingIndexManage = bean.store_perms.settingIndexManage;
            bean.prems.settingIndexView = bean.store_perms.settingIndexView;
            bean.prems.settingOperatorListManage = bean.store_perms.settingOperatorListManage;
            bean.prems.settingOperatorListView = bean.store_perms.settingOperatorListView;
            bean.prems.statisticsIndexView = bean.store_perms.statisticsIndexView;
        }
        SpManager.putString("power_info", GsonUtils.toJson(bean.prems));
    }

    /**
     * Absent or empty data yields a fresh PremsBean with its default values instead of null, so
     * callers can read flags without a null check.
     */
    public static PowerBean.PremsBean getPowerInfo() {
        return TextUtils.isEmpty(SpManager.getString("power_info")) ? ( new PowerBean.PremsBean()) : GsonUtils.fromJson(SpManager.getString("power_info"),PowerBean.PremsBean.class);
    }

    /**
     * Drops the credentials, unionid, attachment root, shop id, saved permissions and order
     * keywords; session_id, uid, nickname, account, the store keys, is_merch, goods data and chat
     * keys all stay.
     */
    public static void clearLoginSession() {
        sp.remove("login_account");
        sp.remove("login_password");
        sp.remove("unionid");
        sp.remove("attachment_root");
        sp.remove("shop_id");
        sp.remove("power_info");
        sp.remove("order_keywords");
    }

    /**
     * The JSON stored here is what getSpecsList parses back into SpecsBean items.
     */
    public static void setGoodsSku(String sku){
        clearGoodsSku();
        SpManager.putString("goods_sku", sku);
    }


    public static String getGoodsSku(){
      return SpManager.getString("goods_sku");
    }

    public static void clearGoodsSku(){
        SpManager.remove("goods_sku");
    }

    /**
     * 获取存储规格数据
     */
    public static List<SpecsBean> getSpecsList(){
        // Absent or empty sku data yields a new empty list rather than null; otherwise the stored
        // JSON is parsed as a List of SpecsBean.
        String goods_sku = getGoodsSku();
        if(!TextUtils.isEmpty(goods_sku)) {
           return  GsonUtil.fromJson(goods_sku, new TypeToken<List<SpecsBean>>() {
            }.getType());
        }
        return  new ArrayList<>();
    }





    /**
     * Serialized with GsonUtil and read back by getSkuDetail as a list of OptionsBean.
     */
    public static void saveSkuDetail(List<OptionsBean> skuDetail){
        putString("skuDetail",GsonUtil.toJson(skuDetail, false));
    }

    public static List<OptionsBean>  getSkuDetail(){
        String detail = getString("skuDetail");
        // Same rule as getSpecsList: nothing stored gives a new empty list, not null.
        if(!TextUtils.isEmpty(detail)){
           return GsonUtil.fromJson(detail, new TypeToken<List<OptionsBean>>() {
            }.getType());

        }
        return  new ArrayList<>();
    }


    public static void clearSkuDetail(){
        sp.remove("skuDetail");
    }


    /**
     * Written by WebSocketUtil when a chat message arrives and removed by JWebSClient.onClose;
     * WebSocketUtil attaches from_data to outgoing messages only while this value is empty.
     */
    public static void setChatSessionId(String chatSessionId) {
        putString("chat_session_id", chatSessionId);
    }

    public static void setChatPicHost(String url) {
        putString("chat_pic_host", url);
    }

    public static String getChatPicHost() {
        return getString("chat_pic_host");
    }

    public static void setChatCustomerAvatarUrl(String avatarUrl) {
        putString("chat_customer_avatar_url", avatarUrl);
    }

    public static String getChatCustomerAvatarUrl() {
        return getString("chat_customer_avatar_url");
    }

    public static String getChatSessionId() {
        return getString("chat_session_id");
    }

    public static void clearChatSessionId() {
        remove("chat_session_id");
    }


    public static void saveCustomerSetting(CustomerSetting.Settings settings) {
        SpManager.putString("chat_customer_setting", new Gson().toJson(settings));
    }

    public static CustomerSetting.Settings getCustomerSetting() {
        String data = SpManager.getString("chat_customer_setting");
        // Unlike the list getters, this returns null when nothing has been saved, so callers must
        // check for null.
        if (!TextUtils.isEmpty(data)) {
            return new Gson().fromJson(data, CustomerSetting.Settings.class);
        }
        return null;
    }
}
