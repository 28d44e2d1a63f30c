package com.evtevia.shopassistant.bean.member;

import com.easy.module.net.BaseResponse;

/**
 * Member list response whose body is empty, so everything comes from BaseResponse.
 */
public class MemberListBean extends BaseResponse {
}
