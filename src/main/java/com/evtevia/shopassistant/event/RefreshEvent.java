package com.evtevia.shopassistant.event;

/**
 * 商品列表翻页/刷新
 */
public class RefreshEvent {
}
