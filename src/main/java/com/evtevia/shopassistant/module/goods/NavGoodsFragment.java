/*
 * Builds the goods tab: a pager of goods lists whose tabs depend on the account kind, a keyword
 * box and an add button. The lists are reached only through the default EventBus: a search posts
 * the trimmed keyword as a plain String, cancelling posts CancelEvent then GoodsFilterChanged, and
 * switching page or leaving the bottom tab posts RefreshEvent.
 */
package com.evtevia.shopassistant.module.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.event.CancelEvent;
import com.evtevia.shopassistant.event.GoodsFilterChanged;
import com.evtevia.shopassistant.event.RefreshEvent;
import com.evtevia.shopassistant.module.goods.edit.GoodsEditActivity;
import com.evtevia.shopassistant.module.goods.list.GoodsOffSaleListFragment;
import com.evtevia.shopassistant.module.goods.list.GoodsOnSaleListFragment;
import com.evtevia.shopassistant.module.goods.list.GoodsRecycleListFragment;
import com.evtevia.shopassistant.module.goods.list.GoodsSoldOutListFragment;
import com.evtevia.shopassistant.utils.SpManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Goods tab: a search box over one goods list per status. A search posts the key (a String event)
 * to the lists, cancelling posts CancelEvent and reloads; a page change posts RefreshEvent. 添加
 * opens the goods editor for a new goods.
 */
public class NavGoodsFragment extends Fragment {
    /**
     * Parallel lists filled by addTab(); index i of each belongs to the same pager page.
     */
    private List<Fragment> tabFragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private EditText etKeywords;
    private TextView tvSearchCancel;
    /**
     * Starts false, so a first setTabSelected(false) posts nothing.
     */
    private boolean tabSelected;

    public static NavGoodsFragment newInstance() {
        NavGoodsFragment fragment = new NavGoodsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_goods, container, false);
        // onCreateView can run again for the same fragment when its view is rebuilt; clearing
        // first keeps tabs from being added twice.
        tabFragments.clear();
        tabTitles.clear();
        // A store account ends with two tabs (出售中, 已下架), any other account with four (出售中, 已售罄,
        // 仓库中, 回收站), in that order.
        addTab("出售中", new GoodsOnSaleListFragment());
        // A store account only takes its goods on and off sale; it has no sold-out list or recycle bin.
        if (!SpManager.isStore()) {
            addTab("已售罄", new GoodsSoldOutListFragment());
        }
        addTab(SpManager.isStore() ? "已下架" : "仓库中", new GoodsOffSaleListFragment());
        if (!SpManager.isStore()) {
            addTab("回收站", new GoodsRecycleListFragment());
        }
        ViewPager vpGoods = view.findViewById(R.id.vp_goods);
        // The child fragment manager makes the pages belong to this fragment; FragmentPagerAdapter
        // reuses a page fragment that manager already holds instead of calling getItem again.
        vpGoods.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        vpGoods.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Posted on every page change, whether by swipe or by tapping a tab.
                EventBus.getDefault().post(new RefreshEvent());
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_goods_status)).setupWithViewPager(vpGoods);
        etKeywords = view.findViewById(R.id.et_goods_keywords);
        tvSearchCancel = view.findViewById(R.id.tv_goods_search_cancel);
        etKeywords.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            // Returning true consumes every editor action, not just search, so other keyboard
            // actions do nothing here.
            return true;
        });
        tvSearchCancel.setOnClickListener(v -> cancelSearch());
        // A store account edits the shop's goods (GoodsEditStoreActivity) and adds none.
        View add = view.findViewById(R.id.tv_goods_add);
        add.setVisibility(SpManager.isStore() ? View.GONE : View.VISIBLE);
        add.setOnClickListener(v -> GoodsEditActivity.startAdd(getActivity()));
        return view;
    }

    private void addTab(String title, Fragment fragment) {
        tabTitles.add(title);
        tabFragments.add(fragment);
    }

    private void search() {
        KeyboardUtils.hideSoftInput(etKeywords);
        tvSearchCancel.setVisibility(View.VISIBLE);
        // An empty keyword is still posted, as an empty String; every subscriber to String events
        // on the default bus receives it.
        EventBus.getDefault().post(etKeywords.getText().toString().trim());
    }

    private void cancelSearch() {
        KeyboardUtils.hideSoftInput(etKeywords);
        etKeywords.setText("");
        tvSearchCancel.setVisibility(View.GONE);
        // CancelEvent is posted before GoodsFilterChanged, so subscribers on this thread see the
        // cancel first.
        EventBus.getDefault().post(new CancelEvent());
        EventBus.getDefault().post(new GoodsFilterChanged());
    }

    /**
     * Called by the shell when the bottom tab changes; leaving the goods tab closes any open item
     * action panel.
     */
    public void setTabSelected(boolean selected) {
        // Only a change from selected to not selected posts; repeated calls with the same value
        // post nothing.
        if (tabSelected && !selected) {
            EventBus.getDefault().post(new RefreshEvent());
        }
        tabSelected = selected;
    }
}
