/*
 * Shows one order's details. start passes the order id and list position as Intent extras, and
 * initView reads the id and finds the text view. loadData then fetches the order on an io thread
 * and delivers it on the main thread. There showOrder builds one multi-line text and, when the
 * order has delivery content, shows the entry that opens it. The request uses orderId, so initView
 * must have run before loadData.
 */
package com.evtevia.shopassistant.module.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.OrderServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.order.OrderDetailBean;
import com.evtevia.shopassistant.bean.order.OrderListBean;
import com.evtevia.shopassistant.utils.PromptManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 订单详情: the order's numbers, buyer, goods and prices as text, and an entry 发货内容 to its
 * auto-delivery content when it has some. position is the row that opened it in an order list (-1
 * from elsewhere).
 */
public class OrderDetailActivity extends BaseActivity {
    private TextView tvDetail;
    private String orderId;

    /**
     * Both values travel as Intent extras under the keys "id" and "position"; initView reads "id"
     * back.
     */
    public static void start(Activity activity, String id, int position) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected String getTitleText() {
        return "订单详情";
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("id");
        tvDetail = findViewById(R.id.tv_order_detail);
    }

    @Override
    protected void loadData() {
        // PromptManager keeps a single shared spinner, so this replaces any spinner already
        // showing; onSuccess closes it.
        PromptManager.showLoading(this);
        OrderServiceApi.getOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<OrderDetailBean>() {
                    @Override
                    public void onSuccess(OrderDetailBean result) {
                        PromptManager.dismissLoading();
                        showOrder(result.order);
                    }
                });
    }

    /**
     * Builds the text in a fixed order: number, status and times, then buyer, then one line per
     * goods item, then amounts, then remark. Pay time, goods and remark are left out when absent
     * rather than printed as null. Example goods line: title "Tea", price 12.5, total 2 gives "Tea
     * ¥12.5 x2".
     */
    private void showOrder(OrderDetailBean.OrderBean order) {
        StringBuilder text = new StringBuilder();
        text.append("订单号：").append(order.order_no)
                .append("\n订单状态：").append(order.status_text)
                .append("\n下单时间：").append(order.create_time);
        if (order.pay_time != null) {
            text.append("\n付款时间：").append(order.pay_time);
        }
        text.append("\n收货人：").append(order.buyer_name).append(" ").append(order.buyer_mobile)
                .append("\n收货地址：").append(order.address)
                .append("\n\n商品：");
        if (order.goods != null) {
            for (OrderListBean.GoodsBean goods : order.goods) {
                text.append("\n").append(goods.title).append("  ¥").append(goods.price).append(" x").append(goods.total);
            }
        }
        text.append("\n\n商品金额：¥").append(order.goods_price)
                .append("\n运费：¥").append(order.dispatch_price)
                .append("\n实付：¥").append(order.price);
        if (order.remark != null && order.remark.length() > 0) {
            text.append("\n备注：").append(order.remark);
        }
        tvDetail.setText(text);
        // Without content, the entry keeps whatever visibility the layout gives it; this code only
        // ever shows it.
        if (order.auto_delivery_content != null && order.auto_delivery_content.length() > 0) {
            View entry = findViewById(R.id.tv_auto_delivery_content);
            entry.setVisibility(View.VISIBLE);
            // The lambda captures this order's content, so the tap opens the text loaded here.
            entry.setOnClickListener(v -> OrderAutoDeliveryContentActivity.launch(this, order.auto_delivery_content));
        }
    }
}
