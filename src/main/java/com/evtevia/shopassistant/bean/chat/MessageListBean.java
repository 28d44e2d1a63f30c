/*
 * Gson response model for one page of a conversation's messages, with the page's count, last_id
 * and page size. Each ChatBean is one message: sender, receiver, session, a uri_type and msg_type
 * pair, and a BodyBean holding the content. getMsgDesc turns a message into a one-line preview
 * from those two types and the body. The nested goods, order and from-data beans each join two
 * price strings into a display price the same way.
 */
package com.evtevia.shopassistant.bean.chat;

import com.blankj.utilcode.util.EncodeUtils;
import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.utils.MyStringUtils;

import java.util.List;

/**
 * 对话详情
 */
public class MessageListBean extends BaseResponse {
    /**
     * Messages of this page as returned by the server, in the server's order.
     */
    public List<ChatBean> list;
    public int count;
    public String last_id;
    public int pageSize;


    /**
     * One chat message; uri_type and msg_type decide which part of body carries the content.
     */
    public static class ChatBean {

        public int shop_id;
        public String channel;
        public String from;
        public String from_user;
        public String to_user;
        public int client_type;
        public int choose_customer_id;
        public String session_id;
        public String uri_type;
        public String msg_type;
        public String time;
        public int create_time;
        public BodyBean body;
        public String avatar;
        public String nickname;
        public int read;
        public int is_robot;
        public String id;

        /**
         * Gives a preview only when uri_type is "message"; the literal-first equals makes a null
         * uri_type fall through to the default. Text bodies are base64-decoded from body.text with
         * the platform default charset, while image, goods and order give fixed bracketed labels.
         */
        public String getMsgDesc() {
            if ("message".equals(uri_type))
                switch (msg_type) {
                    case "text":
                        return new String(EncodeUtils.base64Decode(body.text));
                    case "image":
                        return "[图片]";
                    case "goods":
                        return "[商品]";
                    case "order":
                        return "[订单]";
                }
            // Reached when uri_type is not "message" or msg_type matches none of the four cases.
            return "..";
        }

        /**
         * body is printed with BodyBean's inherited Object.toString, since BodyBean does not
         * override it.
         */
        @Override
        public String toString() {
            return "ChatBean{" +
                    "shop_id=" + shop_id +
                    ", channel='" + channel + '\'' +
                    ", from='" + from + '\'' +
                    ", from_user='" + from_user + '\'' +
                    ", to_user='" + to_user + '\'' +
                    ", client_type=" + client_type +
                    ", choose_customer_id=" + choose_customer_id +
                    ", session_id='" + session_id + '\'' +
                    ", uri_type='" + uri_type + '\'' +
                    ", msg_type='" + msg_type + '\'' +
                    ", time='" + time + '\'' +
                    ", create_time=" + create_time +
                    ", body=" + body +
                    ", avatar='" + avatar + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", read=" + read +
                    ", is_robot=" + is_robot +
                    ", id='" + id + '\'' +
                    '}';
        }

        /**
         * Holds every kind of content in one class; getMsgDesc reads only text, and the other
         * fields are left to callers.
         */
        public static class BodyBean {


            /**
             * text
             */
            public String text;

            /**
             * image
             */
            public String image;


            /**
             * 欢迎语、提示语
             */
            public String welcome_message;
            public String tip_message;


            public int count;


            public GoodsBean goods;

            /**
             * Goods card content; price comes both as a whole string and as two parts.
             */
            public static class GoodsBean {

                public String id;
                public String thumb;
                public String title;
                public String price;
                public String price1;
                public String price2;

                /**
                 * Same joining rule as elsewhere: price1 "9" and price2 "9" give "9.9".
                 */
                public String getPrice() {
                    return price1 + (MyStringUtils.isEmpty(price2) ? "" : "." + price2);
                }

                @Override
                public String toString() {
                    return "GoodsBean{" +
                            "id='" + id + '\'' +
                            ", thumb='" + thumb + '\'' +
                            ", title='" + title + '\'' +
                            ", price='" + price + '\'' +
                            ", price1='" + price1 + '\'' +
                            ", price2='" + price2 + '\'' +
                            '}';
                }
            }

            public OrderBean order;

            /**
             * Order card content, with status and timestamps kept as strings and a list of the
             * ordered goods.
             */
            public static class OrderBean {

                public String id;
                public String thumb;
                public String title;
                public String price;
                public String price1;
                public String price2;
                public String status_text;
                public String create_time;
                public String send_time;
                public String pay_time;
                public String finish_time;
                public String order_no;
                public List<GoodsInfoBean> goods_info;
                public int count = 0;

                /**
                 * Joins price1 and price2 with the same rule as GoodsBean.getPrice; the whole
                 * price field is not used.
                 */
                public String getPrice() {
                    return price1 + (MyStringUtils.isEmpty(price2) ? "" : "." + price2);
                }

                /**
                 * One line of an order; the int price fields are separate from the price1 and
                 * price2 strings used by getPrice.
                 */
                public static class GoodsInfoBean {

                    public String option_id;
                    public String goods_id;
                    public String unit;
                    public String total;
                    public String option_title;
                    public String thumb;
                    public int id;
                    public String title;
                    public int price;
                    public int price_original;
                    public int price_discount;
                    public String goods_code;
                    public String price_unit;
                    public String price1;
                    public String price2;
                    public Object extra;

                    /**
                     * Uses only the string parts, so the int price, price_original and
                     * price_discount do not affect the result.
                     */
                    public String getPrice() {
                        return price1 + (MyStringUtils.isEmpty(price2) ? "" : "." + price2);
                    }
                }
            }

            /**
             * The field is named like the JSON key from_data, so no SerializedName is needed here.
             */
            public FromDataBean from_data;

            /**
             * Unlike ChatInitBean.FromDataBean, price and count here are ints and there is an
             * extra send flag.
             */
            public static class FromDataBean {

                public String title;
                public String thumb;
                public String id;
                public int price;
                public String price1;
                public String price2;
                public boolean send;
                public String status_text;
                public String create_time;
                public int count;
                public String order_no;

                /**
                 * Joins price1 and price2 as the other getPrice methods do; the int price is not
                 * used.
                 */
                public String getPrice() {
                    return price1 + (MyStringUtils.isEmpty(price2) ? "" : "." + price2);
                }
            }
        }
    }
}
