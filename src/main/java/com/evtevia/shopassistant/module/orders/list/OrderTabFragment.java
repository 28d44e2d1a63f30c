/*
 * Lists the orders of one status as one page of the orders tab. newInstance stores the status in
 * the arguments, and initExtra reads it back. loadData builds a search condition from the keywords
 * in SpManager, the static searchType and the current page, records that search as loaded, and
 * passes the result or null to setData. When a page becomes visible, setUserVisibleHint compares
 * the current search with the loaded one and refreshes if they differ. That is how a search made
 * on one page reaches the others.
 */
package com.evtevia.shopassistant.module.orders.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.OrderServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.base.BaseListFragment;
import com.evtevia.shopassistant.bean.order.OrderListBean;
import com.evtevia.shopassistant.module.orders.OrderDetailActivity;
import com.evtevia.shopassistant.utils.SpManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One status page of the orders tab: that status's orders, 15 a page, narrowed by the keywords
 * stored in SpManager (order_keywords) and the search type. The search type is shared by all
 * pages, so a page shown after a search (or after its cancel) reloads with the current search.
 */
public class OrderTabFragment extends BaseListFragment<OrderListBean.OrderBean> {
    /**
     * Static, so there is one value for every instance: setSearchType on any page changes the type
     * for all pages for the rest of the process.
     */
    private static String searchType = "order_no";
    private String status;
    /** The search the shown rows were loaded with. */
    private String loadedKeywords = "";
    /**
     * Starts as the type current at construction, so a new page is not seen as stale over the type
     * alone.
     */
    private String loadedType = searchType;

    public static OrderTabFragment newInstance(String status, String tag) {
        Bundle args = new Bundle();
        args.putString("status", status);
        args.putString("tag", tag);
        OrderTabFragment fragment = new OrderTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_tab;
    }

    @Override
    protected void initExtra() {
        status = getArguments().getString("status");
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        initRefresh();
    }

    @Override
    protected void initAdapter() {
        adapter = new BaseQuickAdapter<OrderListBean.OrderBean, BaseViewHolder>(R.layout.item_order_list) {
            @Override
            protected void convert(BaseViewHolder helper, OrderListBean.OrderBean item) {
                // One line per goods item, such as "Tea x2", joined by newlines; null goods gives
                // an empty text.
                List<String> goods = new ArrayList<>();
                if (item.goods != null) {
                    for (OrderListBean.GoodsBean bean : item.goods) {
                        goods.add(bean.title + " x" + bean.total);
                    }
                }
                helper.setText(R.id.tv_order_no, "订单号：" + item.order_no)
                        .setText(R.id.tv_order_status, item.status_text)
                        .setText(R.id.tv_order_goods, TextUtils.join("\n", goods))
                        .setText(R.id.tv_order_price, "实付：¥" + item.price);
            }
        };
        // The lambda's adapter parameter hides the field, so the item is read through
        // this.adapter. The row position is passed on to the detail screen.
        adapter.setOnItemClickListener((adapter, view, position) ->
                OrderDetailActivity.start(getActivity(), this.adapter.getItem(position).id, position));
    }

    public void setSearchType(String type) {
        searchType = type;
    }

    /**
     * Both startSearch and clearSearch only refresh. loadData reads the keywords from SpManager,
     * so the caller must store or clear them before calling.
     */
    public void startSearch() {
        onRefresh();
    }

    public void clearSearch() {
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pages without an adapter yet are skipped. Example: this page loaded with "" and "123"
        // was then searched elsewhere; the keywords differ, so the page refreshes when shown.
        if (isVisibleToUser && adapter != null
                && (!keywords().equals(loadedKeywords) || !searchType.equals(loadedType))) {
            onRefresh();
        }
    }

    private static String keywords() {
        String keywords = SpManager.getOrderKeywords();
        // Null becomes "", so the equals checks and the request never see null.
        return keywords == null ? "" : keywords;
    }

    @Override
    protected void loadData(boolean refresh) {
        // Only refreshes turn on the pull spinner; refreshLayout is checked because it may not
        // exist yet.
        if (refresh && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        OrderServiceApi.OrderSearchCondition condition = new OrderServiceApi.OrderSearchCondition();
        condition.keywords = keywords();
        condition.keywordsType = searchType;
        condition.page = String.valueOf(page);
        // The search is recorded when the request starts, not when it returns. A page whose
        // request fails therefore still counts as loaded with this search, and setUserVisibleHint
        // does not retry it.
        loadedKeywords = condition.keywords;
        loadedType = searchType;
        OrderServiceApi.listOrders(status, condition)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<OrderListBean>() {
                    @Override
                    public void onSuccess(OrderListBean result) {
                        setData(result.list, refresh);
                    }

                    // After the base observer's handling, setData(null, refresh) still runs on
                    // failure and on error, so the list learns that the load ended with no rows.
                    @Override
                    public void onFailure(OrderListBean result) {
                        super.onFailure(result);
                        setData(null, refresh);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setData(null, refresh);
                    }
                });
    }
}
