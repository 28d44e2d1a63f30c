package com.evtevia.shopassistant.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;

import java.util.List;

/**
 * A fragment holding a pull-to-refresh list: its layout has refreshLayout (SwipeRefreshLayout)
 * around recyclerView. onViewCreated(view) finds them, calls initAdapter and attaches the adapter;
 * initRefresh wires the pull-to-refresh; then the first page loads (onRefresh). Subclasses load
 * in loadData(refresh) and hand the rows to setData.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /** Rows per page; a shorter page ends load-more. */
    protected static final int PAGE_SIZE = 15;

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseQuickAdapter<T, ? extends BaseViewHolder> adapter;
    protected int page = 1;
    /**
     * Set by the adapter's load-more callback and cleared by setData. A direct onLoadMore call
     * doesn't set it.
     */
    private boolean loadingMore = false;

    @Override
    protected void initView(View rootView) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested right away. setRefreshing isn't called, so no spinner shows
        // for it.
        onViewCreated(view);
        onRefresh();
    }

    protected void onViewCreated(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The layout must have R.id.recyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initAdapter();
        // With no adapter from initAdapter, there is no load-more and no adapter on the list.
        if (adapter != null) {
            adapter.setOnLoadMoreListener(this::requestMore, recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * This isn't called by the base. Pull-to-refresh stays off until a subclass calls it.
     */
    protected void initRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    protected abstract void initAdapter();

    protected abstract void loadData(boolean refresh);

    @Override
    public void onRefresh() {
        // page is reset first so loadData(true) reads 1.
        page = 1;
        loadData(true);
    }

    private void requestMore() {
        loadingMore = true;
        onLoadMore();
    }

    protected void onLoadMore() {
        // page is advanced first so loadData(false) reads the next page.
        page++;
        loadData(false);
    }

    /**
     * refresh replaces the rows, otherwise they are appended; stops the spinner. Load-more ends on
     * a short page, or when a load-more was answered by a full replace (an unpaged list).
     */
    protected void setData(List<T> list, boolean refresh) {
        // Read and cleared first, so every answer ends the load-more state, even when there is no
        // adapter.
        boolean wasLoadingMore = loadingMore;
        loadingMore = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (adapter == null) {
            return;
        }
        if (refresh) {
            adapter.setNewData(list);
        } else if (list != null) {
            adapter.addData(list);
        }
        // For example, a load-more answered with refresh=true (an unpaged list reloaded whole)
        // ends so it isn't asked again.
        if (list == null || list.size() < PAGE_SIZE || (wasLoadingMore && refresh)) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }
}
