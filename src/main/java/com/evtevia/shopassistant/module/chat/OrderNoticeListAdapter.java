/*
 * Adapter that turns each OrderNoticeList.Order into one item_order_notice row. convert fills six
 * text views, two with a fixed prefix, then loads the thumbnail from the chat picture host joined
 * with the order's thumb path. The launcher icon is shown while loading and again if loading
 * fails.
 */
package com.evtevia.shopassistant.module.chat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.easy.module.image.ImageLoader;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.bean.chat.OrderNoticeList;
import com.evtevia.shopassistant.utils.SpManager;

/**
 * 新订单提醒列表adapter
 */
public class OrderNoticeListAdapter extends BaseQuickAdapter<OrderNoticeList.Order, BaseViewHolder> {

    public OrderNoticeListAdapter() {
        // Every row uses the same layout; there is one view type.
        super(R.layout.item_order_notice);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderNoticeList.Order item) {
        helper.setText(R.id.txt_nickname, item.nickname);
        helper.setText(R.id.txt_create_time, item.create_time);
        helper.setText(R.id.txt_title, item.title);
        // Plain string joins, so a null order_no or price prints as the label followed by null.
        helper.setText(R.id.txt_order_no, "订单号：" + item.order_no);
        helper.setText(R.id.txt_price, "¥" + item.price);
        helper.setText(R.id.txt_status_text, item.status_text);
        // The host and thumb are joined with no separator added, so host h/ and thumb a.jpg give
        // h/a.jpg; the host value therefore decides whether a slash is present.
        ImageLoader.getInstance().load(SpManager.getChatPicHost() + item.thumb).with(mContext).placeholder(R.mipmap.icon_launcher).error(R.mipmap.icon_launcher).into(helper.getView(R.id.img_thumb));
    }
}
