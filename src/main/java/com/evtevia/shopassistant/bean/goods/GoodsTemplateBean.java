/*
 * Bundles one response's goods record, merchant and audit data, and the selectable dispatch,
 * category, form and virtual card lists, decoded into public fields named like the JSON keys. The
 * list item classes implement Parcelable so they can travel in an Intent or Bundle. Each writes a
 * fixed subset of its fields in order, and its protected Parcel constructor reads them back in the
 * same order. Selection flags such as isChecked are left out and come back false. GoodsMerch,
 * MerchGoodsAudit and MemberLevelBean are plain holders that are not parcelled.
 */
package com.evtevia.shopassistant.bean.goods;

import android.os.Parcel;
import android.os.Parcelable;

import com.easy.module.net.BaseResponse;

import java.util.List;

/**
 * 模板信息bean
 */
public class GoodsTemplateBean extends BaseResponse {
    /**
     * These int flags read 0 when their key is absent, and has_form reads false.
     */
    public int check_goods;
    public List<DispatchListBean> dispatch_list;
    public List<CateListBean> cate_list;
    public GoodsBean goods;
    public GoodsMerch merch;
    public List<SpecsBean> specs;
    public List<OptionsBean> options;
    public int is_invoice_support;
    public List<FormListBean> form_list;
    public MerchGoodsAudit merch_goods_audit;
    public boolean has_form;

    public int is_free_dispatch;
    public String default_dispatch_id;

    //虚拟卡字段
    public int is_support_virtual;
    public List<VirtualListBean> virtual_list;

    /**
     * Custom form choice. Only id and name cross a Parcel, so isChecked restarts at false on the
     * receiving side.
     */
    public static class FormListBean implements Parcelable {

        /**
         * id : 2
         * name : 自定义表单2
         */

        public String id;
        public String name;
        public boolean isChecked;

        public FormListBean() {
        }

        /**
         * Reads in the exact order writeToParcel writes; reordering one side without the other
         * shifts every following value.
         */
        protected FormListBean(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FormListBean> CREATOR = new Creator<FormListBean>() {
            @Override
            public FormListBean createFromParcel(Parcel in) {
                return new FormListBean(in);
            }

            @Override
            public FormListBean[] newArray(int size) {
                return new FormListBean[size];
            }
        };

    }

    /**
     * 虚拟卡信息
     */
    public static class VirtualListBean implements Parcelable {

        public String id;
        public String cate_name;
        public String name;
        public String stock;
        public boolean isChecked;

        public VirtualListBean() {
        }

        /**
         * Reads id, name, cate_name, stock in that order. This differs from the field declarations
         * but matches writeToParcel, so both must change together.
         */
        protected VirtualListBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            cate_name = in.readString();
            stock = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(cate_name);
            dest.writeString(stock);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * CREATOR is the static field Android looks up by name to rebuild instances; newArray
         * returns an array whose slots are all null.
         */
        public static final Creator<VirtualListBean> CREATOR = new Creator<VirtualListBean>() {
            @Override
            public VirtualListBean createFromParcel(Parcel in) {
                return new VirtualListBean(in);
            }

            @Override
            public VirtualListBean[] newArray(int size) {
                return new VirtualListBean[size];
            }
        };
    }

    /**
     * Plain holder without Parcelable, unlike the list item classes.
     */
    public static class MemberLevelBean {

        public String id;

        public String name;
    }

    public static class GoodsMerch {
        public String id;
        public String shop_id;
        public String name;
        public String audit_time;
    }

    public static class MerchGoodsAudit {
        public String audit_time;
        public String audit_success_time;
        public String audit_refuse_time;
        public String refuse_reason;
    }

    /**
     * isChecked starts false and is not parcelled, so a selection made on one side is not carried
     * to the other.
     */
    public static class DispatchListBean implements Parcelable {

        /**
         * id : 2
         * name : 包邮
         */

        public String id;
        public String name;
        /**
         * Default marker kept as a String rather than a boolean, so it is compared as text.
         */
        public String is_default;
        public boolean isChecked = false;

        public DispatchListBean() {
        }

        protected DispatchListBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            is_default = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(is_default);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DispatchListBean> CREATOR = new Creator<DispatchListBean>() {
            @Override
            public DispatchListBean createFromParcel(Parcel in) {
                return new DispatchListBean(in);
            }

            @Override
            public DispatchListBean[] newArray(int size) {
                return new DispatchListBean[size];
            }
        };
    }

    /**
     * Top-level category with its children. expand is parcelled but isSelectAll is not, so after
     * unparcelling expand keeps its value while isSelectAll resets to false.
     */
    public static class CateListBean implements Parcelable {
        /**
         * id : 117
         * parent_id : 0
         * title : 购物中心
         * temp_id : 0
         */

        public String id;
        public String parent_id;
        public String title;
        public String temp_id;
        public boolean expand;
        public boolean isSelectAll = false;
        public java.util.List<ChildrenBean> children;

        public CateListBean() {
        }

        protected CateListBean(Parcel in) {
            id = in.readString();
            parent_id = in.readString();
            title = in.readString();
            temp_id = in.readString();
            // Stored as one byte, 1 for true and 0 for false, matching the write in writeToParcel.
            expand = in.readByte() != 0;
            children = in.createTypedArrayList(ChildrenBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(parent_id);
            dest.writeString(title);
            dest.writeString(temp_id);
            dest.writeByte((byte) (expand ? 1 : 0));
            // Must come after the four strings and the byte. A null children list is written as a
            // -1 length and read back as null, not as an empty list.
            dest.writeTypedList(children);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Leaf category with no children of its own; all three strings are parcelled in
         * declaration order.
         */
        public static class ChildrenBean implements Parcelable {
            /**
             * id : 1031
             * parent_id : 117
             * title : 热门景点
             */

            public String id;
            public String parent_id;
            public String title;

            public ChildrenBean() {
            }

            protected ChildrenBean(Parcel in) {
                id = in.readString();
                parent_id = in.readString();
                title = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(parent_id);
                dest.writeString(title);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by createTypedArrayList in CateListBean to rebuild each child from the parcel.
             */
            public static final Creator<ChildrenBean> CREATOR = new Creator<ChildrenBean>() {
                @Override
                public ChildrenBean createFromParcel(Parcel in) {
                    return new ChildrenBean(in);
                }

                @Override
                public ChildrenBean[] newArray(int size) {
                    return new ChildrenBean[size];
                }
            };

        }

        public static final Creator<CateListBean> CREATOR = new Creator<CateListBean>() {
            @Override
            public CateListBean createFromParcel(Parcel in) {
                return new CateListBean(in);
            }

            @Override
            public CateListBean[] newArray(int size) {
                return new CateListBean[size];
            }
        };

    }
}
