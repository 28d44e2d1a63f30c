/*
 * Operator permission flags parsed by Gson from the answer's "prems" and "store_perms" objects.
 * Each boolean stays false when its key is missing, so a flag the server omits counts as not
 * granted.
 */
package com.evtevia.shopassistant.bean.account;

import com.easy.module.net.BaseResponse;

/**
 * 操作员权限
 */
public class PowerBean extends BaseResponse {
    /**
     * Null when the answer has no "prems" object.
     */
    public PremsBean prems;
    /**
     * Sent for store accounts; SpManager.savePowerInfo copies it over prems.
     */
    public PremsBean store_perms;

    /**
     * Each flag grants the view or manage right that its name holds for one area.
     */
    public static class PremsBean {
        public boolean appsIndexManage;
        public boolean appsIndexManagewxapp;
        public boolean appsIndexView;
        public boolean checkstandConsoleView;
        public boolean memberListView;
        public boolean memberListManage;
        public boolean goodsManage;
        public boolean goodsView;
        public boolean orderManage;
        public boolean orderView;
        public boolean settingIndexManage;
        public boolean settingIndexView;
        public boolean settingOperatorListManage;
        public boolean settingOperatorListView;
        public boolean statisticsIndexView;
    }
}
