/*
 * Remote version response exposing a version number and a file address through read-only getters.
 */
package com.evtevia.shopassistant.bean.store;

import com.easy.module.net.BaseResponse;

/**
 * 远端版本信息
 */
public class RemoteVersionData extends BaseResponse {
    /**
     * An int, so comparisons are numeric; it stays 0 when never set.
     */
    private int version;
    /**
     * Download address of the new package.
     */
    private String file;

    public int getVersion() {
        return version;
    }

    public String getFile() {
        return file;
    }
}
