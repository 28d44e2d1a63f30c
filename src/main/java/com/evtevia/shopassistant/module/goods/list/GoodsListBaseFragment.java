/*
 * Shows one status's goods as a paged list, 20 rows per request, and lets the user act on a row:
 * share, edit, delete, restore, or put on or take off sale. Each query is built from the current
 * page, the status field, and a search key and category ids kept in SpManager, and the answer is
 * bound by bindList. EventBus events for search, cancel, filter change, goods edits and page
 * change reset the page or flags and reload. Each row's action panel is tied to its bean's edit
 * flag, and at most one bean is marked at a time.
 */
package com.evtevia.shopassistant.module.goods.list;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.easy.module.customerview.IconFontTextView;
import com.easy.module.image.ImageLoader;
import com.easy.module.net.BaseResponse;
import com.easy.module.weight.CustomPopWindow;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.goods.GoodsServiceApi;
import com.evtevia.shopassistant.base.LazyBaseFragment;
import com.evtevia.shopassistant.bean.goods.GoodsBean;
import com.evtevia.shopassistant.bean.goods.GoodsListBean;
import com.evtevia.shopassistant.event.CancelEvent;
import com.evtevia.shopassistant.event.GoodsFilterChanged;
import com.evtevia.shopassistant.event.RefreshEvent;
import com.evtevia.shopassistant.event.ShowGoodsCheckEvent;
import com.evtevia.shopassistant.module.goods.edit.GoodsEditActivity;
import com.evtevia.shopassistant.module.goods.edit.GoodsEditStoreActivity;
import com.evtevia.shopassistant.utils.CommentUtils;
import com.evtevia.shopassistant.utils.PopwindowHelper;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.utils.ViewShotUtil;
import com.evtevia.shopassistant.weight.imageview.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class GoodsListBaseFragment extends LazyBaseFragment {

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rvGoodsList)
    RecyclerView rvGoodsList;
    /**
     * Holds the loaded GoodsBean rows; bindList replaces or appends to its data, and the row
     * handlers read and mark its beans.
     */
    private BaseQuickAdapter adapter;

    /**
     * Page number starting at 1; load-more raises it, while search, filter, refresh, delete and
     * sale actions set it back to 1 before loading.
     */
    private int page = 1;
    /**
     * Sent as the status parameter of each request; row labels, the share button and the delete
     * endpoint all branch on it.
     */
    protected String status = "1"; //status=-1表示回收站列表
    /**
     * Set by load-more and cleared only by a RefreshEvent; while true, resetPage leaves the page
     * number as it is.
     */
    private boolean loadingMore = false;
    /**
     * Once a search or filter has run, an empty first page shows the no-results view instead of
     * the plain empty view.
     */
    private boolean searching = false;
    /**
     * Starts false so the first load shows the full loading view; loadData sets it true, so later
     * loads show only the progress dialog.
     */
    private boolean filterChanged = false;
    /**
     * Read once when the fragment is created; a later change in SpManager does not switch the row
     * layout or the endpoints used.
     */
    private boolean storeMode = SpManager.isStore(); //是否为门店版
    @Override
    protected int getLayoutId() { return R.layout.common_list; }

    @Override
    protected void lazyLoad() { loadData(); }

    /**
     * Builds the query map from the page, the stored search key and category ids, and the status,
     * then hands a successful reply to bindList.
     */
    private void loadData() {
        // Full loading view only for a first page before any load or filter change has set
        // filterChanged.
        if (page == 1 && !filterChanged) {//筛选
            showLoadingView();
        }
        filterChanged = true;
        // Must run before the page is put in the map, or a stale page number would be sent.
        resetPage();
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("pagesize", "20");

        // The key written by onLoadDatasEvent goes to the server as title; an empty key, as set by
        // onCancelSearch, sends no title.
        if (!TextUtils.isEmpty(SpManager.getString("goodsKey"))) {
            map.put("title", SpManager.getString("goodsKey"));
        }

        String categoryIds = SpManager.getString("goods_cate_ids");
        if (!TextUtils.isEmpty(categoryIds)) {
            map.put("category_ids", categoryIds);
        }
        map.put("status", status);

        // Closed in onSuccess and again at the top of bindList.
        PromptManager.showProgress(activity);
        GoodsServiceApi.getGoodsList(map).subscribe(new SimpleNetObserver<GoodsListBean>() {
            @Override
            public void onSuccess(GoodsListBean result) {
                PromptManager.dismissProgress();
                bindList(result);
            }

        });
    }

    /**
     * Sends audit counts and categories to other listeners, then fills the list: a non-empty page
     * 1 replaces the rows, a later page is appended, and an empty reply shows an empty view or
     * ends load-more.
     */
    private void bindList(GoodsListBean result) {
        PromptManager.dismissProgress();
        List<GoodsBean> goods = result.list;
        // Merchant accounts get refused and pending audit counts; other accounts get a single
        // count. The event is sticky, so a subscriber registered later still gets the last value.
        if (!SpManager.isMerch()) {
            EventBus.getDefault().postSticky(new ShowGoodsCheckEvent(result.merch_audit_goods_count));
        } else {
            EventBus.getDefault().postSticky(new ShowGoodsCheckEvent(result.merch_audit_goods.audit_goods, result.merch_audit_goods.audit_refuse_goods));
        }
        // storeMode decides which category field is forwarded; a null field is not posted.
        if (!storeMode) {
            if (result.cate != null) {
                EventBus.getDefault().post(result.cate);
            }
        } else {
            if (result.category_list != null) {
                EventBus.getDefault().post(result.category_list);
            }
        }
        // Only a first-page load ends a pull-to-refresh; a load-more reply leaves the spinner
        // alone.
        if (page == 1 && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (goods.size() > 0) {
            if (page == 1) {
                adapter.setNewData(goods);
            } else {
                // Appends in place to the adapter's own list, then marks load-more done so it can
                // fire again.
                adapter.getData().addAll(goods);
                adapter.loadMoreComplete();
            }
            adapter.notifyDataSetChanged();
        } else {
            // This branch returns early, so clearEdits at the end does not run after an empty
            // search.
            if (searching && page == 1) {
                View view = View.inflate(activity, R.layout.common_list_emptyview, null);
                TextView tv_empty = (TextView) view.findViewById(R.id.tv_empty);
                ImageView iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
                iv_empty.setImageResource(R.mipmap.no_result);
                tv_empty.setText("暂无搜索结果");
                adapter.setNewData(goods);
                adapter.setEmptyView(view);
                return;
            }


            // An empty first page outside a search clears the rows and uses the plain empty layout.
            // An empty later page marks the end so load-more stops firing.
            if (page == 1) {
                adapter.setNewData(goods);
                adapter.setEmptyView(R.layout.common_list_emptyview, rvGoodsList);
            } else {
                adapter.loadMoreEnd();
            }
        }
        // Any edit flag left on a bean is dropped once the new rows are bound, so no action panel
        // stays open.
        clearEdits();
    }

    @Override
    protected void initView(View rootView) {
        rvGoodsList.setHasFixedSize(true);
        // Each row is bound by convertItem, and its click handlers are the private methods defined
        // inside this adapter.
        adapter = new BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_goods_list) {

            @Override
            protected void convert(BaseViewHolder helper, GoodsBean item) {
                convertItem(helper, item);
            }

            protected void convertItem(BaseViewHolder helper, GoodsBean item) {
                // Only the first row gets a 12dp top margin. The layout params object is shared
                // with the recycled view, so other positions reset it.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.getView(R.id.goodslistroot).getLayoutParams();
                layoutParams.topMargin = helper.getAdapterPosition() == 0 ? ConvertUtils.dp2px(12) : 0;
                RoundImageView iv = (RoundImageView) helper.getView(R.id.goodslist_item_profile);
                ImageLoader.getInstance().load(item.thumb).with(mContext).into(iv);
                helper.setText(R.id.goodslist_item_title, item.title)
                        .setText(R.id.goodslist_item_stock, getString(R.string.card_goods_stock, item.stock))
                        .setText(R.id.goodslist_item_sales, getString(R.string.goods_sell, item.sales_count))
                        .setText(R.id.goodslist_item_price, getString(R.string.goods_price, item.price));
                // Store mode shows unified and independent stock and price side by side, and the
                // active choice is marked in color m.
                if (storeMode) {
                    helper.setGone(R.id.goodslist_item_store, true);
                    TextView tv_stock_0 = (TextView) helper.getView(R.id.tv_stock_0);
                    TextView tv_price_0 = (TextView) helper.getView(R.id.tv_price_0);
                    TextView tv_stock_1 = (TextView) helper.getView(R.id.tv_stock_1);
                    TextView tv_price_1 = (TextView) helper.getView(R.id.tv_price_1);
                    tv_stock_0.setText("统一库存:" + item.stock);
                    tv_stock_1.setText("独立库存:" + item.self_stock);
                    tv_price_0.setText("统一价格:" + item.price);
                    tv_price_1.setText("独立价格:" + item.self_price);
                    // All four colors are reset to d2 first because recycled rows keep the colors
                    // of the last item bound.
                    tv_stock_0.setTextColor(getResources().getColor(R.color.d2));
                    tv_stock_1.setTextColor(getResources().getColor(R.color.d2));
                    tv_price_0.setTextColor(getResources().getColor(R.color.d2));
                    tv_price_1.setTextColor(getResources().getColor(R.color.d2));
                    // stock_type "0" marks the unified stock as active, and any other value marks
                    // the independent stock; price_type works the same way.
                    if ("0".equals(item.stock_type)) {
                        tv_stock_0.setTextColor(getResources().getColor(R.color.m));
                    } else {
                        tv_stock_1.setTextColor(getResources().getColor(R.color.m));
                    }
                    if ("0".equals(item.price_type)) {
                        tv_price_0.setTextColor(getResources().getColor(R.color.m));
                    } else {
                        tv_price_1.setTextColor(getResources().getColor(R.color.m));
                    }
                    tv_stock_0.setVisibility(View.VISIBLE);
                    tv_stock_1.setVisibility(View.VISIBLE);
                    tv_price_0.setVisibility(View.VISIBLE);
                    tv_price_1.setVisibility(View.VISIBLE);
                } else {
                    // The stock line's visibility depends on whether item.type is "9".
                    helper.setGone(R.id.goodslist_item_stock, !"9".equals(item.type));
                    helper.setGone(R.id.goodslist_item_sales, true).setGone(R.id.goodslist_item_price, true);
                }
                // This overlay is the row's action panel; it is shown only while the bean is in
                // edit state.
                final View view = helper.getView(R.id.goodslist_shadow);
                if (item.isEdit()) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                // Hides only the view. The bean's edit flag is not changed, so the next rebind
                // shows the panel again.
                view.setOnClickListener(v -> view.setVisibility(View.GONE));
                helper.itemView.setOnClickListener(v -> onItemClick(item, v));//查看
                TextView tv_goodsunsale = helper.getView(R.id.tv_goodsunsale);
                IconFontTextView iconTxtSale = helper.getView(R.id.iconTxtSale);
                LinearLayout list_goodspopularize = helper.getView(R.id.list_goodspopularize);
                LinearLayout list_goodsunsale = helper.getView(R.id.list_goodsunsale);
                // The label text set here is read back in onSaleConfirmed to pick the request, so
                // "下架", "上架" and "恢复" must match there. Statuses 1 and 3 take goods off sale, -2
                // puts them on sale, and -1 restores them from the recycle bin. In store mode,
                // status "0" puts goods on sale and any other status takes them off.
                if (!storeMode) {
                    //设置分享是否显示
                    if (status.equals("-1") || status.equals("-2")) {
                        list_goodspopularize.setVisibility(View.GONE);
                    } else {
                        list_goodspopularize.setVisibility(View.VISIBLE);
                    }
                    //设置icon与下架上架
                    if (status.equals("3") || status.equals("1")) {
                        tv_goodsunsale.setText("下架");
                        iconTxtSale.setText(R.string.iconfont_goods_down);
                    } else if (status.equals("-2")) {
                        tv_goodsunsale.setText("上架");
                        iconTxtSale.setText(R.string.iconfont_goods_up);
                    } else if (status.equals("-1")) {
                        tv_goodsunsale.setText("恢复");
                        iconTxtSale.setText(R.string.iconfont_goods_restore);
                    }
                } else {
                    if (status.equals("0")) {
                        tv_goodsunsale.setText("上架");
                        iconTxtSale.setText(R.string.iconfont_goods_up);
                    } else {
                        tv_goodsunsale.setText("下架");
                        iconTxtSale.setText(R.string.iconfont_goods_down);
                    }
                }
                //分享
                list_goodspopularize.setOnClickListener(v -> onShareClick(item, rootView, view, v));
                helper.getView(R.id.list_goodsedit).setOnClickListener(v -> onEditClick(view, item, v));//编辑
                // Reads SpManager.isStore() at bind time rather than the cached storeMode, and in
                // that case no delete listener is set.
                if (SpManager.isStore()) {
                    helper.getView(R.id.list_goodsdelete).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.list_goodsdelete).setOnClickListener(v -> onDeleteClick(view, item, v));//删除
                }
                list_goodsunsale.setOnClickListener(v -> onSaleClick(tv_goodsunsale, view, item, v));//上下架
                helper.getView(R.id.more).setOnClickListener(v -> selectItem(item, v));//更多操作
            }

            private void onItemClick(GoodsBean item, View v) {
                clearEdits();
                openEdit(item);
            }

            // Asks the server for the goods link and QR code and opens the share popup only after
            // they arrive.
            private void onShareClick(GoodsBean item, View anchor, View shadow, View v) {
                PromptManager.showProgress((Activity) mContext);
                GoodsServiceApi.generalizeGoods(item.id).subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        PromptManager.dismissProgress();
                        // These fields must be set before showSharePopup, which loads buyQrcode
                        // into the poster and leaves goodsUrl for copy-link.
                        goodsUrl = result.goods_url;
                        buyQrcode = result.buy_qrcode;
                        showSharePopup();
                        // The popup is anchored to the fragment's root view, not to the clicked
                        // row.
                        sharePopWindow = PopwindowHelper.showPopWindow(mContext, sharePopView, anchor);
                        shadow.setVisibility(View.GONE);
                    }

                });
            }

            private void onEditClick(View view, GoodsBean item, View v) {
                view.setVisibility(View.GONE);
                item.setEdit(false);
                openEdit(item);
            }

            private void onDeleteClick(View view, GoodsBean item, View v) {
                PromptManager.showConfirmDialog(activity, "您确认删除此商品吗?", (dialog, which) -> onDeleteConfirmed(view, item, dialog, which));
            }

            // On confirmation, closes the panel and deletes the goods. In the recycle bin (status
            // "-1") the real-delete endpoint is used, otherwise the normal delete. A reply with
            // error 0 reloads the list from page 1.
            private void onDeleteConfirmed(View view, GoodsBean item, MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    view.setVisibility(View.GONE);
                    item.setEdit(false);
                    (status.equals("-1") ? GoodsServiceApi.realDeleteGoods(item.id) : GoodsServiceApi.deleteGoods(item.id))
                            .subscribe(new SimpleNetObserver<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            PromptManager.dismissProgress();
                            if (result.error == 0) {
                                PromptManager.showToast("删除成功");
                                page = 1;
                                loadData();
                            }
                        }

                    });
                }
            }

            private void onSaleClick(TextView tv_goodsunsale, View view, GoodsBean item, View v) {
                PromptManager.showConfirmDialog((Activity) mContext, "您确认" + tv_goodsunsale.getText().toString() + "此商品吗?",
                        (dialog, which) -> onSaleConfirmed(view, item, tv_goodsunsale, dialog, which));
            }

            // Chooses the request from the label text. "恢复" restores the goods from the recycle
            // bin. Otherwise the label "上架" means on sale and any other label means off sale; this
            // flag goes to the single-goods endpoint outside store mode, or to the option endpoint
            // with has_option in store mode. Success reloads from page 1.
            private void onSaleConfirmed(View view, GoodsBean item, TextView tv_goodsunsale, MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    view.setVisibility(View.GONE);
                    item.setEdit(false);
                    if ("恢复".equals(tv_goodsunsale.getText().toString())) {
                        GoodsServiceApi.recycleGoods(item.id).subscribe(new SimpleNetObserver<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                PromptManager.dismissProgress();
                                if (result.error == 0) {
                                    PromptManager.showToast("恢复成功");
                                    page = 1;
                                    loadData();
                                }
                            }
                        });
                    } else {
                        (!storeMode ?
                                GoodsServiceApi.setGoodsOnSaleAndStock(item.id, "上架"
                                        .equals(tv_goodsunsale.getText().toString())) :
                                GoodsServiceApi.batchEditGoodsOption(item.id, "上架"
                                        .equals(tv_goodsunsale.getText().toString()), item.has_option))
                                .subscribe(new SimpleNetObserver<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                PromptManager.dismissProgress();
                                if (result.error == 0) {
                                    // The toast reuses the label, for example "下架" gives "下架成功".
                                    PromptManager.showToast(tv_goodsunsale.getText().toString() + "成功");
                                    page = 1;
                                    loadData();
                                }
                            }

                        });
                    }
                }
            }

            // Clears every bean's edit flag before setting this one, so only one row's action
            // panel is open; the full refresh redraws every row.
            private void selectItem(GoodsBean item, View v) {
                for (GoodsBean goodsBean : (List<GoodsBean>) adapter.getData()) {
                    goodsBean.setEdit(false);
                }
                item.setEdit(true);
                adapter.notifyDataSetChanged();
            }
        };
        // Load-more is bound to the RecyclerView and calls onLoadMore when the list nears its end.
        adapter.setOnLoadMoreListener(() -> onLoadMore(), rvGoodsList);
        rvGoodsList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    @Override
    protected void initEvent() throws NullPointerException {
        // Needed for the @Subscribe handlers below to receive search, filter, refresh and
        // goods-update events.
        EventBus.getDefault().register(this);
    }

    /**
     * During a load-more the raised page is kept; otherwise it is forced back to 1. For example,
     * load-more from page 1 sets page to 2 and loadingMore to true, so loadData requests page 2.
     */
    protected void resetPage() {
        if (!loadingMore) {
            page = 1;
        }
    }

    /**
     * A goods bean with an id updates the matching loaded row in place. Only title, stock and
     * price are copied, and the search stops at the first match. An unknown id changes nothing,
     * and an empty or null id reloads from page 1.
     */
    @Subscribe
    public void onRefreshData(GoodsBean goodsBean) {
        String goodsID = goodsBean.id;
        if (!TextUtils.isEmpty(goodsID)) {
            List<GoodsBean> goodses = adapter.getData();
            for (int i = 0; i < goodses.size(); i++) {
                GoodsBean goods = goodses.get(i);
                if (goodsID.equals(goods.id)) {
                    goods.title = goodsBean.title;
                    goods.stock = goodsBean.stock;
                    goods.price = goodsBean.price;
                    // Redraws only that row, which keeps the scroll position, unlike a full
                    // reload.
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        } else {
            page = 1;
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for its key listener to get the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
    }

    /**
     * Raises the page and sets loadingMore so resetPage in loadData does not undo the increment.
     */
    private void onLoadMore() {
        page++;
        loadingMore = true;
        reload();
    }

    /**
     * Reloads page 1. If the list is already at the top, or has no rows and reports -1, the
     * spinner stops at once; otherwise the list jumps to row 5 and then smooth-scrolls to 0, so
     * the scroll animation stays short however far down the user was.
     */
    private void onRefresh() {
        page = 1;
        loadData();
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvGoodsList.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() <= 0) {
            refreshLayout.setRefreshing(false);
        } else {
            rvGoodsList.scrollToPosition(5);
            rvGoodsList.smoothScrollToPosition(0);
        }
    }

    /**
     * In store mode, goods of type "9" are not opened; a tip says they must be handled in the PC
     * back office. Other goods open the store or standard edit screen, depending on storeMode.
     */
    private void openEdit(GoodsBean item) {
        if (storeMode) {
            if ("9".equals(item.type)) {
                PromptManager.showTipDialog(activity, "门店预约商品，请登录PC端后台进行操作", null);
                return;
            }
            GoodsEditStoreActivity.startEdit(activity, item.id);
        } else {
            GoodsEditActivity.startEdit(activity, item.id);
        }
    }

    private void reload() {
        loadData();
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent key) {
        // A back key-down is consumed only to clear a row's edit state (close its action panel);
        // with no row in edit state it goes on to the activity.
        boolean editing = false;
        for (GoodsBean goodsBean : (List<GoodsBean>) adapter.getData()) {
            // The loop ORs the flags of every row, so one row in edit state is enough to mark the
            // list as editing.
            editing |= goodsBean.isEdit();
        }
        if ((key.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK && editing) {
            clearEdits();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing loadingMore lets the next loadData reset to page 1, and any open action panel is
     * closed.
     */
    @Subscribe
    public void onPageChangeEvent(RefreshEvent event) {
        loadingMore = false;
        clearEdits();
    }

    /**
     * Drops every bean's edit flag; with no rows loaded, no refresh is triggered.
     */
    private void clearEdits() {
        for (GoodsBean goodsBean : (List<GoodsBean>) adapter.getData()) {
            goodsBean.setEdit(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Search event carrying the keyword: it is stored as goodsKey so loadData sends it as title,
     * and searching makes an empty first page show the no-results view.
     */
    @Subscribe
    public void onLoadDatasEvent(String key) {
        showLoadingView();
        page = 1;
        searching = true;
        SpManager.putString("goodsKey", key);
        loadData();
    }

    /**
     * Only clears the stored key and resets the page; the list is not reloaded here, so the key is
     * dropped on the next load.
     */
    @Subscribe
    public void onCancelSearch(CancelEvent event) {
        page = 1;
        SpManager.putString("goodsKey", "");
    }

    /**
     * Category ids are read from SpManager by loadData. filterChanged keeps the full loading view
     * hidden, and searching makes an empty result show the no-results view.
     */
    @Subscribe
    public void onGoodsFilterChanged(GoodsFilterChanged event) {
        page = 1;
        filterChanged = true;
        searching = true;
        loadData();
    }

    /**
     * Share state is shared by all rows and overwritten by each share reply, so it always belongs
     * to the most recently shared goods.
     */
    private CustomPopWindow sharePopWindow;//商品分享
    private View sharePopView;
    private String goodsUrl;
    private String buyQrcode;

    /**
     * A new popup view and a new poster view are inflated on each share. Tapping the poster
     * thumbnail shows the poster view in a dialog, where the close and save buttons both dismiss
     * that dialog.
     */
    private void showSharePopup() {
        // 初始化分享弹窗的布局view
        sharePopView = getLayoutInflater().inflate(R.layout.popwindow_item_share, null);
        LinearLayout ll_share_wx_friend = (LinearLayout) sharePopView.findViewById(R.id.ll_share_wx_friend);
        LinearLayout ll_share_wx_circle = (LinearLayout) sharePopView.findViewById(R.id.ll_share_wx_circle);
        LinearLayout ll_copy_link = (LinearLayout) sharePopView.findViewById(R.id.ll_copy_link);
        ll_share_wx_friend.setOnClickListener(this::onWxFriendClick);
        ll_copy_link.setOnClickListener(this::onCopyLinkClick);
        TextView tv_close = (TextView) sharePopView.findViewById(R.id.tv_close);
        ImageView iv_poster = (ImageView) sharePopView.findViewById(R.id.iv_poster);
        tv_close.setOnClickListener(this::onCloseShareClick);
        //商品二维码海报
        View posterView = getLayoutInflater().inflate(R.layout.view_shot_goods_poster, null);
        ImageView iv_poster_pop = (ImageView) posterView.findViewById(R.id.iv_poster);
        ImageLoader.getInstance().load(buyQrcode).with(activity).into(iv_poster_pop);
        ImageView iv_close = (ImageView) posterView.findViewById(R.id.iv_close);
        ImageView iv_poster_save = (ImageView) posterView.findViewById(R.id.iv_poster_save);
        iv_close.setOnClickListener(this::onPosterCloseClick);
        iv_poster_save.setOnClickListener(v -> onPosterSaveClick(iv_poster_pop, v));
        iv_poster.setOnClickListener(v -> onPosterClick(posterView, v));
    }

    /**
     * Copies the link from the latest share reply; sharePopWindow is set right after the popup is
     * built, before the user can tap.
     */
    private void onCopyLinkClick(View v) {
        CommentUtils.copyText(activity, goodsUrl);
        sharePopWindow.dismiss();
    }

    private void onCloseShareClick(View v) {
        if (sharePopWindow != null) {
            sharePopWindow.dismiss();
        }
    }

    private void onWxFriendClick(View v) {
    }

    private void onPosterCloseClick(View v) {
        PromptManager.dismissDialog();
    }

    /**
     * Saves a view shot of the poster image that holds the loaded QR code, then closes the poster
     * dialog.
     */
    private void onPosterSaveClick(ImageView imageView, View v) {
        ViewShotUtil.saveViewShot(imageView, activity);
        PromptManager.dismissDialog();
    }

    private void onPosterClick(View posterView, View v) {
        PromptManager.showViewDialog(activity, posterView);
    }
}
