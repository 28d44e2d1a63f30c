/*
 * Wraps the account endpoints of the shop server. These cover login by password, WeChat code or
 * union id, WeChat binding and QR scan, the forgotten-password flow, profile and password changes,
 * logout, push token registration, and the agreement text. Each method builds a string map of form
 * fields and hands it, with the HTTP method, full URL and response class, to RxUtils.request,
 * returning its Observable. The three login methods first clear the stored shop id and store info,
 * so the previous shop and store are gone before the new login request.
 */
package com.evtevia.shopassistant.api;

import android.os.Build;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.bean.account.AccountInfoBean;
import com.evtevia.shopassistant.bean.account.AgreementBean;
import com.evtevia.shopassistant.bean.account.ForgetInfoBean;
import com.evtevia.shopassistant.bean.account.LoginBean;
import com.evtevia.shopassistant.bean.account.LoginInitBean;
import com.evtevia.shopassistant.bean.account.SessionBean;
import com.evtevia.shopassistant.utils.SpManager;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class AccountServiceApi {
    public static Observable<LoginInitBean> getLoginInit() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/manageapp/manage/account/init", LoginInitBean.class);
    }

    public static Observable<SessionBean> getSessionId() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/api/site/account/login/get-sessionid", SessionBean.class);
    }

    public static Observable<LoginBean> loginWithPassword(String account, String password) {
        // Clearing happens when this method is called, before any request is sent. The stored shop
        // and store are therefore gone even if the login later fails or the Observable is never
        // subscribed.
        SpManager.clearShopId();
        SpManager.clearStoreInfo();
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // Password login posts to the site-wide account path, while the WeChat variants post to
        // the manageapp paths.
        return RxUtils.request(HttpMethod.POST, "https://shop.example/api/site/account/login/post", LoginBean.class, params);
    }

    public static Observable<LoginBean> loginWithWechat(String wechatCode) {
        // Same clearing as password login; the WeChat authorisation code is the only field.
        SpManager.clearShopId();
        SpManager.clearStoreInfo();
        Map<String, String> params = new HashMap<>();
        params.put("code", wechatCode);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/manageapp/manage/account/wechat-login", LoginBean.class, params);
    }

    public static Observable<LoginBean> loginWithUnionId(String unionId) {
        // Same clearing as the other logins; the union id is sent under the lowercase key unionid.
        SpManager.clearShopId();
        SpManager.clearStoreInfo();
        Map<String, String> params = new HashMap<>();
        params.put("unionid", unionId);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/manageapp/manage/account/wechat-login-unionid", LoginBean.class, params);
    }

    /**
     * uid is sent under the key "uid", which is what the server reads.
     */
    public static Observable<BaseResponse> bindWechat(String wechatCode, String uid) {
        // Unlike the login methods, this clears nothing from SpManager before posting.
        Map<String, String> params = new HashMap<>();
        params.put("code", wechatCode);
        params.put("uid", uid);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/manageapp/manage/account/wechat-bind", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> scanQrcodeLogin(String wechatId, String sessionId) {
        // wechatId is sent under the key code and sessionId under uid, the same field names
        // bindWechat uses.
        Map<String, String> params = new HashMap<>();
        params.put("code", wechatId);
        params.put("uid", sessionId);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/manageapp/manage/account/qrcode-scan", BaseResponse.class, params);
    }

    public static Observable<ForgetInfoBean> getForgetInfo() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/api/site/account/forget", ForgetInfoBean.class);
    }

    public static Observable<BaseResponse> sendForgetCode(String accountText, boolean sendToMobile, String sessionId, String imageCode) {
        Map<String, String> params = new HashMap<>();
        params.put("account", accountText);
        params.put("session_id", sessionId);
        params.put("action", "forget");
        params.put("captcha_code", imageCode);
        // sendToMobile picks the channel: true sends type mobile and false sends type email. The
        // action is always forget, and the image captcha answer goes in captcha_code.
        params.put("type", sendToMobile ? "mobile" : "email");
        return RxUtils.request(HttpMethod.POST, "https://shop.example/api/site/account/verify-code/send", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> verifyForgetCode(String accountText, String sendTo, String verifyCode, String question, String answer, String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("account", accountText);
        // Here sendTo is passed straight through as type, so callers give the type string
        // themselves rather than a boolean as in sendForgetCode.
        params.put("type", sendTo);
        params.put("verify_code", verifyCode);
        params.put("question", question);
        params.put("answer", answer);
        params.put("session_id", sessionId);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/api/site/account/forget/verify-code", BaseResponse.class, params);
    }

    public static Observable<AccountInfoBean> getLoginUser() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/manage/setting/operator/get-login-user", AccountInfoBean.class);
    }

    public static Observable<BaseResponse> editManager(String id, String name, String phone) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as member_id and the phone argument under the key contact.
        params.put("member_id", id);
        params.put("name", name);
        params.put("contact", phone);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/manage/setting/operator/edit-manager", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> changePassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        // Both passwords go as plain form fields; no check on the new password happens in this
        // method.
        params.put("original_password", oldPassword);
        params.put("new_password", newPassword);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/api/site/account/change-password", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> logout() {
        // Sends no form fields, and unlike the logins it clears nothing from SpManager.
        return RxUtils.request(HttpMethod.POST, "https://shop.example/api/site/account/logout", BaseResponse.class);
    }
    public static Observable<BaseResponse> postForget(String sessionId, String sendTo, String account, String imageCode, String verifyCode, String question, String answer, String password) {
        // Final step of the forgotten-password flow. It resends the session id, channel type,
        // account, captcha and verify code, together with the security question and answer and the
        // new password, in one POST.
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("type", sendTo);
        params.put("account", account);
        params.put("captcha_code", imageCode);
        params.put("verify_code", verifyCode);
        params.put("question", question);
        params.put("answer", answer);
        params.put("password", password);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/api/site/account/forget/post", BaseResponse.class, params);
    }

    public static Observable<BaseResponse> setAppToken(String appToken) {
        Map<String, String> params = new HashMap<>();
        // Build.BRAND, the device's consumer-visible brand string, is sent as app_device alongside
        // the push token.
        params.put("app_device", Build.BRAND);
        params.put("app_token", appToken);
        return RxUtils.request(HttpMethod.POST, "https://shop.example/shop/apps/manageapp/manage/token/set", BaseResponse.class, params);
    }


    public static Observable<AgreementBean> getAgreement() {
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/manageapp/manage/agreement/get", AgreementBean.class);
    }
}
