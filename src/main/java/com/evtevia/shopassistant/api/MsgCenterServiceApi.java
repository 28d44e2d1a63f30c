/*
 * Wraps the message-center endpoints: a paged list, one message's detail, and clearing all
 * messages, each returned as an Observable from RxUtils.request.
 */
package com.evtevia.shopassistant.api;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.bean.msgCenter.MsgCenterDetailBean;
import com.evtevia.shopassistant.bean.msgCenter.MsgCenterListBean;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class MsgCenterServiceApi {
    public static Observable<MsgCenterListBean> listMessages(String page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        // Messages come 30 per page.
        params.put("pagesize", "30");
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/manageapp/manage/message/list", MsgCenterListBean.class, params);
    }

    public static Observable<MsgCenterDetailBean> getMessageDetail(int id) {
        Map<String, String> params = new HashMap<>();
        // The int id becomes its decimal text, for example 42 becomes "42", since every form field
        // here is a string.
        params.put("id", String.valueOf(id));
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/manageapp/manage/message/detail", MsgCenterDetailBean.class, params);
    }

    public static Observable<BaseResponse> clearMessages() {
        // Clearing is sent as a GET with no fields.
        return RxUtils.request(HttpMethod.GET, "https://shop.example/shop/apps/manageapp/manage/message/clear", BaseResponse.class);
    }
}
