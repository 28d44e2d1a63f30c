package com.evtevia.shopassistant.bean.number;

import com.easy.module.net.BaseResponse;

/**
 * Statistics screen response whose body is empty apart from inheritance.
 */
public class StoreStatisticsScreenBean extends BaseResponse {
}
