/*
 * Calls the face-pay management endpoints: a GET that loads the helper's initial data, plus two
 * POSTs that reset or delete a face-pay code by its id. All three URLs share one prefix, and every
 * request goes through RxUtils.request.
 */
package com.evtevia.shopassistant.api.facepay;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.bean.facepay.FacePayBean;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FacePayServiceApi {

    private static final String URL_FACE_PAY_PREFIX = "https://shop.example/" + "shop/apps/facepay/manage";
    private static final String URL_FACE_PAY_INIT = URL_FACE_PAY_PREFIX + "/helper/init";
    private static final String URL_FACE_PAY_CODE_RESET = URL_FACE_PAY_PREFIX + "/code/reset";
    private static final String URL_FACE_PAY_CODE_DELETE = URL_FACE_PAY_PREFIX + "/code/delete";

    /**
     * 刷脸付-初始化
     */
    public static Observable<FacePayBean> getFacePayInit() {
        return RxUtils.request(HttpMethod.GET, URL_FACE_PAY_INIT, FacePayBean.class);
    }

    /**
     * 刷脸付 - 重置
     */
    public static Observable<BaseResponse> resetFacePayCode(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Reset and delete send the same single id parameter and differ only in endpoint, so
        // mixing up the two methods removes a code instead of resetting it.
        return RxUtils.request(HttpMethod.POST, URL_FACE_PAY_CODE_RESET, BaseResponse.class, params);
    }

    /**
     * 刷脸付 - 删除
     */
    public static Observable<BaseResponse> deleteFacePayCode(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return RxUtils.request(HttpMethod.POST, URL_FACE_PAY_CODE_DELETE, BaseResponse.class, params);
    }
}
