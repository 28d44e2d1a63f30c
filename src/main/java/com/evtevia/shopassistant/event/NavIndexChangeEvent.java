/*
 * Event for a bottom navigation switch, carrying the target index and an order tab value.
 */
package com.evtevia.shopassistant.event;

/**
 * 切换底部导航；切到订单页（index 2）时 orderIndexStatus 为订单页的标签（"0"-"4"）
 */
public class NavIndexChangeEvent {
    public int index;
    public String orderIndexStatus;

    /**
     * Defaults the order tab to the string 0, so index-only switches always carry a tab value.
     */
    public NavIndexChangeEvent(int index) {
        this(index, "0");
    }

    public NavIndexChangeEvent(int index, String orderIndexStatus) {
        this.index = index;
        this.orderIndexStatus = orderIndexStatus;
    }
}
