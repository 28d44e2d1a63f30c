/*
 * Gson response model for customer-service settings: notice, system and assignment switches kept
 * as ints, plus an attachment root path.
 */
package com.evtevia.shopassistant.bean.chat;

import com.easy.module.net.BaseResponse;

import java.io.Serializable;

/**
 * 客服设置
 */
public class CustomerSetting extends BaseResponse {
    public Settings settings;

    public class Settings implements Serializable {
        public Notice notice;
        public System system;
        public Assign assign;
        public String attachment_root;

        public class Assign {
            public int choose;
            public int rule;
            public int queue;
            public int priority;
            public int not_bind_customer;
        }

        public class Notice {
            public int order;
        }

        /**
         * Inside Settings the simple name System means this class, so new code here must write
         * java.lang.System to reach the platform class.
         */
        public class System {
            public int receive_wechat;
            public int order_notice;
        }
    }
}
