/*
 * Store data response that only inherits BaseResponse members.
 */
package com.evtevia.shopassistant.bean.shop;

import com.easy.module.net.BaseResponse;

public class StoreDatasBean extends BaseResponse {
}
