/*
 * Event carrying the chosen form's id and title; the class doc defines the meaning of an empty id.
 */
package com.evtevia.shopassistant.event;

/**
 * 选中的表单，id 为空表示不使用表单
 */
public class GoodsFormEvent {
    public String id;
    public String title;

    public GoodsFormEvent(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
