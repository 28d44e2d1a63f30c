/*
 * Goods list response that also carries audit counts and category lists for the filter. Which
 * count applies depends on the account kind, as the field docs describe.
 */
package com.evtevia.shopassistant.bean.goods;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsListBean extends BaseResponse {
    /**
     * All of the goods rows returned for the current request.
     */
    public List<GoodsBean> list;
    /** 待审核商品数（非多商户账号） */
    public int merch_audit_goods_count;
    /** 多商户账号的审核数 */
    public MerchAuditGoods merch_audit_goods;
    /** 商品分类（总店），原样转发给筛选 */
    public List<GoodsTemplateBean.CateListBean> cate;
    /** 商品分类（门店），原样转发给筛选 */
    public List<GoodsTemplateBean.CateListBean> category_list;

    /**
     * Holds two int counts that default to 0 when absent.
     */
    public static class MerchAuditGoods {
        public int audit_goods;
        public int audit_refuse_goods;
    }
}
