/*
 * Event holding an id and a name, both set once in the constructor and read as public fields.
 */
package com.evtevia.shopassistant.bean.goods;

/**
 * 选中的分类或配送方式
 */
public class GoodsCategorySelectEvent {
    public String id;
    public String name;

    public GoodsCategorySelectEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
