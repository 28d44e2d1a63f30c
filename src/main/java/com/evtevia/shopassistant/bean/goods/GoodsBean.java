/*
 * Carries one goods record as public fields whose names match the JSON keys, so Gson binds them
 * and callers read them without accessors. Nearly all scalar values are Strings, so numbers such
 * as price and stock must be parsed by whoever uses them. String and List fields are null when
 * their key is absent, while the int fields read 0 and isEdit reads false.
 */
package com.evtevia.shopassistant.bean.goods;

import java.util.List;

public class GoodsBean {
    public String id;
    public String type;
    public String goods_code;
    public String audit_status;
    public String title;
    public String thumb;
    /**
     * A List, so the JSON value must be an array for Gson to bind it; the same holds for the other
     * List fields.
     */
    public List<String> category_ids;
    public String stock_hide;
    public String sales_hide;
    public String has_option;
    public String price;
    public String stock;
    public String status;
    public List<String> buy_perm_levelids;
    public List<String> browse_perm_levelids;
    public List<String> thumbs;
    public List<String> group_ids;
    public List<String> params;
    public String pay_number_count;
    public String sub_title;
    public String min_price;
    public String max_price;
    public String nickname;
    public String avatar;
    public String form_id;
    public String unit;
    public String is_discount;
    public String valid_type;
    public String valid_time;
    public String valid_days;
    public String stock_type;
    public String is_delivery_pay;
    public String dispatch_type;
    public String dispatch_id;
    public String dispatch_price;
    public String sales_count;
    public String putaway_time;
    public String delete_time;
    public String sellout_time;
    public String create_time;
    public String activity_goods;
    public List<String> label_ids;
    public String price_type;
    public String single_row_thumb;
    public String display_order;
    public String auto_delivery;
    public String auto_delivery_content;
    public String content; // 商品详情
    public String auto_warehouse;
    public String auto_warehouse_time;
    public String goods_writeoff_type;
    public String dispatch_hide;
    public String low_wholesaler_price;
    public String original_price;
    /**
     * The only private field, reached through isEdit and setEdit. Under Gson's default naming it
     * would bind to a key spelled "isEdit".
     */
    private boolean isEdit;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    // 虚拟商品相关字段
    public String virtual_card_id; // 绑定的虚拟卡ID
    public String pay_price; // 支付价格
    public String self_stock; // 自用库存
    public String self_price; // 自用价格
    public String virtual_sales; // 虚拟销量
    /**
     * Unlike the neighbouring String fields these are ints, so an absent key gives 0 rather than
     * null.
     */
    public int writeoff_times; // 核销次数
    public int writeoff_type; // 核销类型
    /**
     * Null when the goods record has no booking_info key.
     */
    public BookingInfo booking_info;

    /**
     * Booking settings nested under booking_info. Prices and buy limits appear both as min/max
     * pairs and as unifed_ values, all as text, and lng and lat are kept as strings.
     */
    public static class BookingInfo {
        public String id;
        public String goods_id;
        public String shop_id;
        public String price;
        public String show_sell;
        public String show_sell_count;
        public String store_ids;
        public String min_price;
        public String max_price;
        public String booking_max_buy;
        public String under_price;
        public String min_under_price;
        public String max_under_price;
        public String min_bkmax_buy;
        public String max_bkmax_buy;
        public String booking_time_range;
        public String booking_period;
        public String booking_week;
        public String booking_day_type;
        public String booking_period_type;
        public String booking_actually_day;
        public String booking_start_day;
        public String booking_end_day;
        public String sell_limit;
        public String booking_early;
        public String cancel_booking;
        public String cancel_booking_time;
        public String notice_booking;
        public String expir_booking;
        public String booking_button_text;
        public String booking_desc_title;
        public String booking_desc;
        public String booking_price_type;
        public String booking_type;
        public String store_type;
        public String address_type;
        public String address_detail;
        public String booking_desc_type;
        public String unifed_price;
        public String unifed_under_price;
        public String unifed_booking_max_buy;
        public String unifed_stock;
        public String city_code;
        public String province_code;
        public String area_code;
        public String province;
        public String city;
        public String area;
        public String address_info;
        public String lng;
        public String lat;
        /**
         * Each entry wraps one booking_time string in its own object, matching a JSON array of
         * objects rather than of plain strings.
         */
        public List<BookingInfoTime> booking_time;
    }

    /**
     * Declared beside BookingInfo rather than inside it, yet here it serves only as the element
     * type of BookingInfo.booking_time.
     */
    public static class BookingInfoTime {
        public String booking_time;
    }

}
