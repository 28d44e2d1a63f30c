package com.evtevia.shopassistant.event;

/**
 * 取消商品搜索
 */
public class CancelEvent {
}
