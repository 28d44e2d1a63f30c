package com.evtevia.shopassistant.event;

/**
 * 商品筛选条件已改变（条件存于 SpManager）
 */
public class GoodsFilterChanged {
}
