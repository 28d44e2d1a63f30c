/*
 * Manages the orders screen: five OrderTabFragment pages, one per order status, in a ViewPager
 * tied to a tab strip, plus a keyword search bar. A popup picks the field the search applies to.
 * The IME search action stores the keywords in SpManager and starts a search on the visible page
 * only. Two flags drive the search views: isSearchActive follows the soft keyboard, and
 * isSearchSubmitted records that a search ran, so cancel knows whether the page must be reset. A
 * sticky NavOrderIndexChangeEvent selects a page by status tag.
 */
package com.evtevia.shopassistant.module.orders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.easy.module.weight.CustomPopWindow;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.adapter.SimpleTabPagerAdapter;
import com.evtevia.shopassistant.base.LazyBaseFragment;
import com.evtevia.shopassistant.event.NavOrderIndexChangeEvent;
import com.evtevia.shopassistant.module.orders.list.OrderTabFragment;
import com.evtevia.shopassistant.utils.PopwindowHelper;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.weight.textplustab.TextPlusTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavOrdersFragment extends LazyBaseFragment {
    @BindView(R.id.tab_orders)
    TextPlusTabLayout mPlusTabLayout;
    @BindView(R.id.vp_orders)
    ViewPager vpOrders;
    @BindView(R.id.et_keywords)
    EditText etKeywords;
    @BindView(R.id.tv_search_cancel)
    TextView tvSearchCancel;
    @BindView(R.id.ll_search_bg)
    LinearLayout llSearchBg;
    @BindView(R.id.tv_keywords_text)
    TextView tvKeywordsText;
    private CustomPopWindow keywordPopWindow;
    /**
     * True while the soft keyboard is up; it controls whether ll_search_bg is shown.
     */
    private boolean isSearchActive = false;
    /**
     * True from an IME search until cancelSearch. It keeps the cancel button visible after the
     * keyboard closes.
     */
    private boolean isSearchSubmitted = false;

    public static NavOrdersFragment newInstance() {
        Bundle args = new Bundle();
        NavOrdersFragment fragment = new NavOrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nav_orders;
    }

    /**
     * Page order follows this array. The tags 0, 1, 2, 3 and -1 built in initView and decoded in
     * handleChangeIndex map to positions 0 to 4.
     */
    private String[] statusTitles = {"待付款", "待发货", "待收货", "已完成", "已关闭"};
    private List<Fragment> tabFragments;
    /**
     * The default matches the initial 请输入订单号 hint; showKeywordTypeMenu changes both.
     */
    private String searchKeyType = "order_no";

    @Override
    protected void initView(View rootView) {
        // Checked first so the fragment does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        backView.setVisibility(View.GONE);
        etKeywords.setHint("请输入订单号");
        tabFragments = new ArrayList<>();
        String status = null;
        String tag = null;
        for (int i = 0; i < statusTitles.length; i++) {
            // Each title sets the status key and tag for its page. The default branch never runs
            // for these fixed titles; if it did, the previous iteration's values would be reused.
            switch (statusTitles[i]) {
                case "待付款":
                    status = "pay";
                    tag = "0";
                    break;
                case "待发货":
                    status = "express";
                    tag = "1";
                    break;
                case "待收货":
                    status = "receive";
                    tag = "2";
                    break;
                case "已完成":
                    status = "finish";
                    tag = "3";
                    break;
                case "已关闭":
                    status = "close";
                    tag = "-1";
                    break;
                default:
                    break;
            }
            OrderTabFragment tabFragment = OrderTabFragment.newInstance(status, tag);
            tabFragments.add(tabFragment);
        }
        // Pages are managed by the child fragment manager, nested inside this fragment.
        vpOrders.setAdapter(new SimpleTabPagerAdapter(getChildFragmentManager(), tabFragments, statusTitles));
        mPlusTabLayout.setViewPager(vpOrders);
        etKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Marked as submitted before searching, so a later cancelSearch resets the
                        // page.
                        isSearchSubmitted = true;
                        searchOrders();
                        break;
                    default:
                        break;
                }
                // Returns true for every action, so other editor actions are consumed without any
                // effect.
                return true;
            }
        });
    }

    @Override
    protected void registerKeyboardListener() {
        super.registerKeyboardListener();
        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // Keyboard changes while a dialog is showing leave the search state untouched.
                // Otherwise any positive height counts as active.
                if (!PromptManager.isDialogShowing()) {
                    isSearchActive = height > 0;
                    updateSearchViews();
                }
            }
        });
    }

    private void searchOrders() {
        isSearchActive = false;
        KeyboardUtils.hideSoftInput(activity);
        // The keywords go into SpManager rather than to the page. The page receives only the key
        // type and a startSearch call.
        SpManager.setOrderKeywords(etKeywords.getText().toString());
        // Only the currently visible page searches; the other pages are not told.
        OrderTabFragment fragment = (OrderTabFragment) tabFragments.get(vpOrders.getCurrentItem());
        fragment.setSearchType(searchKeyType);
        fragment.startSearch();
    }

    private void updateSearchViews() {
        // Cancel stays visible after the keyboard closes if a search was submitted. The background
        // shows only while the keyboard is up.
        tvSearchCancel.setVisibility(isSearchActive || isSearchSubmitted ? View.VISIBLE : View.GONE);
        llSearchBg.setVisibility(isSearchActive ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() throws NullPointerException {

    }

    @Override
    protected String getTitle() {
        return "订单管理";
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every sticky event on the default bus, not only order index events.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.tv_search_cancel)
    void cancelSearch() {
        isSearchActive = false;
        SpManager.clearOrderKeywords();
        KeyboardUtils.hideSoftInput(activity);
        etKeywords.setText("");
        etKeywords.clearFocus();
        tvSearchCancel.setVisibility(View.GONE);
        // Only a submitted search changed the list, so only then is the current page reset.
        if (isSearchSubmitted) {
            isSearchSubmitted = false;
            OrderTabFragment fragment = (OrderTabFragment) tabFragments.get(vpOrders.getCurrentItem());
            fragment.clearSearch();
        }
    }

    @OnClick(R.id.ll_search_bg)
    void handleSearchBg() {
        // Hides the keyboard; the soft-input listener then updates the views.
        isSearchActive = false;
        KeyboardUtils.hideSoftInput(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleChangeIndex(NavOrderIndexChangeEvent event) {
        // Unknown statuses fall back to the first page. For example, "-1" selects position 4, the
        // last page.
        int position = 0;
        switch (event.orderIndexStatus) {
            case "0":
                position = 0;
                break;
            case "1":
                position = 1;
                break;
            case "2":
                position = 2;
                break;
            case "3":
                position = 3;
                break;
            case "-1":
                position = 4;
                break;
            default:
                break;
        }
        // Skipped when the pager has no adapter yet or too few pages for the position.
        if (vpOrders.getAdapter() != null && vpOrders.getAdapter().getCount() > position) {
            mPlusTabLayout.setCurrentTab(position);
            vpOrders.setCurrentItem(position);
        }
    }

    @OnClick(R.id.ll_keywords_type)
    void changeKeywordsType(View v) {
        showKeywordTypeMenu(v);
    }

    private void showKeywordTypeMenu(View anchorView) {
        // Labels are paired with the key types in the switch by their text. The chosen label also
        // becomes the hint, for example 请输入买家昵称.
        String[] keywords = {"订单号", "买家昵称", "买家手机号", "商品名称", "收件人姓名", "收货人手机号"};
        keywordPopWindow = PopwindowHelper.showListPopup(activity, anchorView, Arrays.asList(keywords), new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                tvKeywordsText.setText(keywords[position]);
                switch (keywords[position]) {
                    case "订单号":
                        searchKeyType = "order_no";
                        break;
                    case "买家昵称":
                        searchKeyType = "member_nickname";
                        break;
                    case "买家手机号":
                        searchKeyType = "member_mobile";
                        break;
                    case "商品名称":
                        searchKeyType = "goods_name";
                        break;
                    case "收件人姓名":
                        searchKeyType = "buyer_name";
                        break;
                    case "收货人手机号":
                        searchKeyType = "buyer_mobile";
                        break;
                    default:
                        break;
                }
                etKeywords.setHint("请输入" + keywords[position]);
                // The field is assigned from showListPopup's return before any item can be
                // clicked, so it is set by the time this runs.
                keywordPopWindow.dismiss();
            }
        });
    }
}
