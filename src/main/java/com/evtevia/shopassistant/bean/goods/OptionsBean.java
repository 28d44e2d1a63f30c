/*
 * Mutable holder for one spec combination; every field is a public String and there is no logic
 * here.
 */
package com.evtevia.shopassistant.bean.goods;

/**
 * 多规格商品的规格明细（一种规格组合的价格、库存）
 */
public class OptionsBean {
    public String id;
    public String title;
    public String price;
    public String stock;
    /** 商品编码 */
    public String sn;
    /** 组成该明细的子规格id，以"_"相连 */
    public String specs;
    /**
     * Pairs with cardName, which holds only the display name for this id.
     */
    public String virtual_card_id;
    /** 卡密库名称，仅用于显示 */
    public String cardName;
    /** 编辑器中为新明细拼出的子规格id，specs为空时使用 */
    public String mySpectId;
}
