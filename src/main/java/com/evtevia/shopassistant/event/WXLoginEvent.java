/*
 * Event carrying an authorization result flag and the code it returned.
 */
package com.evtevia.shopassistant.event;

/**
 * 微信授权结果，成功时 code 为授权码
 */
public class WXLoginEvent {
    public boolean isSuccess;
    public String code;

    public WXLoginEvent(boolean isSuccess, String code) {
        this.isSuccess = isSuccess;
        this.code = code;
    }
}
