/*
 * Mutable option with id, title and an extra other value; the no-argument constructor leaves all
 * three null.
 */
package com.evtevia.shopassistant.event;

/**
 * 商品状态选项，other 为定时上架的时间
 */
public class GoodsStatusBean {
    public String id;
    public String title;
    public String other;

    public GoodsStatusBean() {
    }

    /**
     * Leaves other null, so it is filled in separately only where it is needed.
     */
    public GoodsStatusBean(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
