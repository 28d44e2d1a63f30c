package com.evtevia.shopassistant.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;

import java.util.List;

/**
 * A screen holding a pull-to-refresh list: its layout has refreshLayout (SwipeRefreshLayout)
 * around recyclerView. Subclasses create the adapter in initAdapter (called from initData) or in
 * their own initData, under either name, adapter or listAdapter; the list is set up and the adapter
 * attached in initViews. A refresh resets page to 1 and a load-more advances it; the subclass
 * requests the page and hands the rows to setListData.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /** Rows per page; a shorter page ends load-more. */
    protected static final int PAGE_SIZE = 15;

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /** Two names for one adapter: whichever the subclass sets, the other follows. */
    protected BaseQuickAdapter<T, ? extends BaseViewHolder> adapter;
    protected BaseQuickAdapter<T, ? extends BaseViewHolder> listAdapter;
    /**
     * Pages are 1-based.
     */
    protected int page = 1;

    @Override
    protected void initData() {
        // The adapter is created here, before initViews attaches it.
        initAdapter();
    }

    @Override
    protected void initViews() {
        initRecyclerView();
        // initRecyclerView already attaches. This call covers an override that doesn't, and
        // attachAdapter returns early when the adapter is already set.
        attachAdapter();
    }

    protected void initAdapter() {
    }

    /** Lists are paged unless a subclass says otherwise. */
    protected boolean isPageable() {
        return true;
    }

    protected void initRecyclerView() {
        // A recyclerView set before this point is kept, and refreshLayout is then not looked up.
        if (recyclerView == null) {
            refreshLayout = findViewById(R.id.refreshLayout);
            recyclerView = findViewById(R.id.recyclerView);
            // The layout must have R.id.recyclerView.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(this);
            }
        }
        attachAdapter();
    }

    protected void attachAdapter() {
        BaseQuickAdapter<T, ? extends BaseViewHolder> current = currentAdapter();
        // Returning when this adapter is already attached keeps the load-more listener from being
        // set twice.
        if (current == null || recyclerView == null || recyclerView.getAdapter() == current) {
            return;
        }
        if (isPageable()) {
            // The keyword is empty here. onLoadMore only advances page, so an override must
            // request the page.
            current.setOnLoadMoreListener(() -> onLoadMore(""), recyclerView);
        }
        recyclerView.setAdapter(current);
    }

    private BaseQuickAdapter<T, ? extends BaseViewHolder> currentAdapter() {
        // adapter wins when both names are set and differ.
        if (adapter == null) {
            adapter = listAdapter;
        } else if (listAdapter != adapter) {
            listAdapter = adapter;
        }
        return adapter;
    }

    @Override
    public void onRefresh() {
        // This only resets page. An override must load and call super.
        page = 1;
    }

    protected void onLoadMore(String keyword) {
        // For example, after a refresh (page 1), the first load-more asks for page 2.
        page++;
    }

    /** refresh replaces the rows, otherwise they are appended; ends the spinner and load-more. */
    protected void setListData(List<T> list, boolean refresh) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Covers an adapter created after initViews.
        attachAdapter();
        BaseQuickAdapter<T, ? extends BaseViewHolder> current = currentAdapter();
        if (current == null) {
            return;
        }
        if (refresh) {
            current.setNewData(list);
        } else if (list != null) {
            current.addData(list);
        }
        // For example, 15 rows means more may follow, while 14 or null ends load-more, after a
        // refresh too.
        if (list == null || list.size() < PAGE_SIZE) {
            current.loadMoreEnd();
        } else {
            current.loadMoreComplete();
        }
    }
}
