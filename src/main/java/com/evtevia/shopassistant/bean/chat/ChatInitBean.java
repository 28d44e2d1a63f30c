/*
 * Gson response model for opening a chat. It holds shop-level settings, the channel and source
 * strings, the member on the other side and data about the item the chat started from. The outer
 * class is not Parcelable, but each nested bean is, so the pieces can be passed on their own in an
 * Intent or Bundle. Every writeToParcel writes its fields in a fixed order, and the matching
 * protected Parcel constructor reads them back in that same order; CREATOR hands that constructor
 * to the framework. SettingsBean nests a parcelable ShopBean, so rebuilding settings also rebuilds
 * the shop.
 */
package com.evtevia.shopassistant.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.easy.module.net.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 客户问候/根据聊天 id
 */
public class ChatInitBean extends BaseResponse {
    public SettingsBean settings;
    public String channel;
    public String from;
    public MemberBean member;
    /**
     * Maps the JSON key from_data onto the camel-case field name.
     */
    @SerializedName("from_data")
    public FromDataBean fromData;

    /**
     * Chat settings for the shop, including an attachment root path and the shop's name, logo and
     * description.
     */
    public static class SettingsBean implements Parcelable {

        public ShopBean shop;
        public String input_status;
        public String attachment_root;
        public String choose_customer;

        /**
         * Declaring the Parcel constructor removes Java's implicit default constructor, so this
         * one is needed to create an empty instance in code or for Gson to use.
         */
        public SettingsBean() {
        }

        @Override
        public int describeContents() {
            // Zero means the parcelled contents hold no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the ShopBean's class with its fields, which is why the
            // reader must pass a class loader that can find ShopBean.
            dest.writeParcelable(this.shop, flags);
            dest.writeString(this.input_status);
            dest.writeString(this.attachment_root);
            dest.writeString(this.choose_customer);
        }

        /**
         * Must read exactly what writeToParcel wrote, in the same order; a field added to one
         * method but not the other shifts every later value.
         */
        protected SettingsBean(Parcel in) {
            this.shop = in.readParcelable(ShopBean.class.getClassLoader());
            this.input_status = in.readString();
            this.attachment_root = in.readString();
            this.choose_customer = in.readString();
        }

        /**
         * Android looks up this static field by name when unparcelling, so it must stay public,
         * static and named CREATOR.
         */
        public static final Creator<SettingsBean> CREATOR = new Creator<SettingsBean>() {
            @Override
            public SettingsBean createFromParcel(Parcel source) {
                return new SettingsBean(source);
            }

            @Override
            public SettingsBean[] newArray(int size) {
                // Returns an array of the given size with every slot null, for the framework to
                // fill.
                return new SettingsBean[size];
            }
        };

        /**
         * Shop details shown in chat; three strings parcelled and read back in name, logo,
         * description order.
         */
        public static class ShopBean implements Parcelable {

            public String name;
            public String logo;
            public String description;

            public ShopBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.name);
                dest.writeString(this.logo);
                dest.writeString(this.description);
            }

            protected ShopBean(Parcel in) {
                this.name = in.readString();
                this.logo = in.readString();
                this.description = in.readString();
            }

            public static final Creator<ShopBean> CREATOR = new Creator<ShopBean>() {
                @Override
                public ShopBean createFromParcel(Parcel source) {
                    return new ShopBean(source);
                }

                @Override
                public ShopBean[] newArray(int size) {
                    return new ShopBean[size];
                }
            };
        }
    }

    /**
     * The member in the chat: ids, names, avatar and several platform account ids, parcelled as
     * eight strings in declaration order.
     */
    public static class MemberBean implements Parcelable {

        public String id;
        public String shop_id;
        public String avatar;
        public String nickname;
        public String realname;
        public String openid;
        public String unionid;
        public String openid_wxapp;

        public MemberBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.shop_id);
            dest.writeString(this.avatar);
            dest.writeString(this.nickname);
            dest.writeString(this.realname);
            dest.writeString(this.openid);
            dest.writeString(this.unionid);
            dest.writeString(this.openid_wxapp);
        }

        /**
         * Reads the eight strings in the same order writeToParcel wrote them.
         */
        protected MemberBean(Parcel in) {
            this.id = in.readString();
            this.shop_id = in.readString();
            this.avatar = in.readString();
            this.nickname = in.readString();
            this.realname = in.readString();
            this.openid = in.readString();
            this.unionid = in.readString();
            this.openid_wxapp = in.readString();
        }

        public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
            @Override
            public MemberBean createFromParcel(Parcel source) {
                return new MemberBean(source);
            }

            @Override
            public MemberBean[] newArray(int size) {
                return new MemberBean[size];
            }
        };
    }

    /**
     * Data of the item the chat started from, such as a goods item or an order; the price is held
     * both whole and as two parts.
     */
    public static class FromDataBean implements Parcelable {

        public String title;
        public String thumb;
        public String id;
        public String price;
        public String price1;
        public String price2;
        public String status_text;
        public String create_time;
        public String count;
        public String order_no;

        /**
         * Builds the price from price1 and price2 only, ignoring the price field: price1 "12" with
         * price2 "50" gives "12.50", and a null or empty price2 gives just "12".
         */
        public String getPrice() {
            return price1 + (TextUtils.isEmpty(price2) ? "" : "." + price2);
        }

        public FromDataBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.thumb);
            dest.writeString(this.id);
            dest.writeString(this.price);
            dest.writeString(this.price1);
            dest.writeString(this.price2);
            dest.writeString(this.status_text);
            dest.writeString(this.create_time);
            dest.writeString(this.count);
            dest.writeString(this.order_no);
        }

        /**
         * Reads the ten strings back in the order writeToParcel wrote them, from title through
         * order_no.
         */
        protected FromDataBean(Parcel in) {
            this.title = in.readString();
            this.thumb = in.readString();
            this.id = in.readString();
            this.price = in.readString();
            this.price1 = in.readString();
            this.price2 = in.readString();
            this.status_text = in.readString();
            this.create_time = in.readString();
            this.count = in.readString();
            this.order_no = in.readString();
        }

        public static final Creator<FromDataBean> CREATOR = new Creator<FromDataBean>() {
            @Override
            public FromDataBean createFromParcel(Parcel source) {
                return new FromDataBean(source);
            }

            @Override
            public FromDataBean[] newArray(int size) {
                return new FromDataBean[size];
            }
        };
    }
}
