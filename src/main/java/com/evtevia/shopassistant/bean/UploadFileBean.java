/*
 * Upload answer: Gson fills data from the JSON "data" object, and getPath returns its "path"
 * string, null if absent.
 */
package com.evtevia.shopassistant.bean;

import com.easy.module.net.BaseResponse;

/**
 * 上传文件返回
 */
public class UploadFileBean extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
