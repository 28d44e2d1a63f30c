/*
 * Lists order notices in pages and lets the user open an order, clear every notice, or jump to the
 * orders tab. The base list screen calls initAdapter, initView and initData. Refresh and the first
 * load ask for the newest notices, while load-more passes the id of the last item shown as a
 * cursor. Clearing needs a confirmation, then calls the server and reloads from the top on
 * success.
 */
package com.evtevia.shopassistant.module.chat;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.chat.OrderNoticeList;
import com.evtevia.shopassistant.module.nav.NavActivity;
import com.evtevia.shopassistant.module.orders.OrderDetailActivity;
import com.evtevia.shopassistant.utils.PromptManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The type argument is the list row type used by listAdapter and setListData.
 */
public class OrderNoticeListActivity extends BaseListActivity<OrderNoticeList.Order> {
    @Override
    protected void initAdapter() {
        listAdapter = new OrderNoticeListAdapter();
        listAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the detail for the tapped notice's order id. The second argument is passed as -1.
        OrderDetailActivity.start(this, listAdapter.getItem(position).id, -1);
    }

    @Override
    protected void initView() {
        super.initView();

        bindClickListeners();
    }

    private void bindClickListeners() {
        // Both views come from this screen's layout, so they are looked up after super.initView().
        findViewById(R.id.txt_clear_notice).setOnClickListener(this::onClearNoticeClick);
        findViewById(R.id.lin_more_order).setOnClickListener(this::onMoreOrderClick);
    }

    private void onClearNoticeClick(View v) {
        // Nothing is sent unless the user confirms; cancelling does nothing.
        PromptManager.showConfirm(this, "确认要清空订单提醒?", new PromptManager.OnPromptDialogListener() {
            @Override
            public void onConfirm() {
                clearNotices();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onMoreOrderClick(View v) {
        // Opens the navigation activity on its orders tab rather than an order list here.
        NavActivity.launch(this, NavActivity.ordersTabIndex);
    }

    @Override
    protected void initData() throws NullPointerException {
        super.initData();

        initRecyclerView();
        // The first load counts as a refresh, so it starts from the newest notices.
        loadOrderNotices(true);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadOrderNotices(true);
    }

    @Override
    protected void onLoadMore(String keyword) {
        super.onLoadMore(keyword);
        // Load-more asks for the notices after the last one shown; refresh starts from the top.
        loadOrderNotices(false);
    }

    /**
     * Chooses the cursor: an empty string when refreshing or when the list is empty, otherwise the
     * id of the last row. With 20 rows and a last id of 1234, the request carries "1234". The
     * refresh flag goes on to setListData, so it can tell a first page from a follow-on one.
     */
    private void loadOrderNotices(boolean refresh) {
        ChatServiceApi.getOrderNotices(refresh || listAdapter.getData().isEmpty() ? "" : String.valueOf(listAdapter.getItem(listAdapter.getData().size() - 1).id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleNetObserver<OrderNoticeList>() {
            @Override
            public void onSuccess(OrderNoticeList result) {
                PromptManager.dismissPrompt();
                OrderNoticeListActivity.this.setListData(result.list, refresh);
            }
        });
    }

    private void clearNotices() {
        // The reload below runs only when the clear call succeeds.
        ChatServiceApi.clearOrderNotices().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleNetObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // The shown list is reloaded, so the cleared notices leave the screen.
                ToastUtils.showLong("操作成功");
                loadOrderNotices(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_order_notice_list;
    }

    @Override
    protected String getTitleText() {
        return "新订单提醒";
    }
}
