/*
 * Event that carries only the order tab string to switch to.
 */
package com.evtevia.shopassistant.event;

/**
 * 切换订单页的标签
 */
public class NavOrderIndexChangeEvent {
    public String orderIndexStatus;

    public NavOrderIndexChangeEvent(String orderIndexStatus) {
        this.orderIndexStatus = orderIndexStatus;
    }
}
