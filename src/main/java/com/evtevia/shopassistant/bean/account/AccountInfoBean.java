package com.evtevia.shopassistant.bean.account;

import com.easy.module.net.BaseResponse;

/**
 * 当前登录的操作员
 */
public class AccountInfoBean extends BaseResponse {
    /**
     * Gson fills fields by name, so names must match the answer's keys.
     */
    public String uid;
    public String nickName;
    /**
     * Boxed, so it stays null when the server leaves the key out.
     */
    public Boolean app_wechat_login;
    public String open_unionid;
}
