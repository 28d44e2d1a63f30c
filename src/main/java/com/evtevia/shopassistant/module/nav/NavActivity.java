/*
 * Hosts the app's bottom-tab navigation. It builds a list of tab fragments and a matching list of
 * tab entries under the same visibility rules (goods and order permissions, customer-service
 * access, store or trial mode), then hands both lists to MyCommonTabLayout. Static fields publish
 * the live instance and the tab positions. EventBus events switch tabs, forward an order-status
 * choice to the orders tab and set the message badge. After creation it loads the logged-in
 * account, which may offer WeChat binding, and checks for a newer app version; back must be
 * pressed twice within two seconds to exit.
 */
package com.evtevia.shopassistant.module.nav;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.AppUtils;
import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.AccountServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.shop.ShopServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.account.AccountInfoBean;
import com.evtevia.shopassistant.bean.store.RemoteVersionData;
import com.evtevia.shopassistant.event.NavIndexChangeEvent;
import com.evtevia.shopassistant.event.NavOrderIndexChangeEvent;
import com.evtevia.shopassistant.event.WXLoginEvent;
import com.evtevia.shopassistant.event.chat.NewMessageEvent;
import com.evtevia.shopassistant.module.chat.NavChatFragment;
import com.evtevia.shopassistant.module.goods.NavGoodsFragment;
import com.evtevia.shopassistant.module.index.NavIndexFragment;
import com.evtevia.shopassistant.module.me.NavMeFragment;
import com.evtevia.shopassistant.module.orders.NavOrdersFragment;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.weight.MyCommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class NavActivity extends BaseActivity {
    /**
     * Kept parallel to tabIcons by index. initTabs matches these titles by their text, so the
     * Chinese strings also act as keys for skipping tabs.
     */
    private String[] tabTitles = {"首页", "商品", "订单", "客服", "我的"};
    private String[] tabIcons = {"&#xe81f;", "&#xe820;", "&#xe81b;", "&#xe617;", "&#xe81c;"};
    @BindView(R.id.tab_nav_bottom)
    MyCommonTabLayout mBottomTab;
    private ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private NavIndexFragment indexFragment;
    private NavGoodsFragment goodsFragment;
    private NavOrdersFragment ordersFragment;
    private NavChatFragment chatFragment;
    private NavMeFragment meFragment;
    /**
     * Read once from SpManager when the activity is constructed. initFragments and initTabs both
     * use this snapshot, so the fragment list and the tab list filter goods the same way.
     */
    private boolean showGoodsTab = SpManager.getPowerInfo().goodsView;
    /**
     * Static, so it keeps its value across instances. initTabs opens this tab; the position extra
     * set by launch is read only in onNewIntent.
     */
    public static int defaultTab;
    /**
     * These tab positions assume the full five-tab layout. When tabs are hidden they are not
     * recomputed, except meTabIndex and chatTabIndex (-1 without a chat tab) in initTabs.
     */
    public static int goodsTabIndex = 1;
    public static int ordersTabIndex = 2;
    public static int chatTabIndex = 3;
    public static int meTabIndex = 4;
    Badge chatBadge;
    private boolean hasCustomer;
    public static String extraPosition = "position";
    /**
     * Snapshot shared by initFragments and initTabs, in the same way as showGoodsTab.
     */
    private boolean showOrderTab = SpManager.getPowerInfo().orderView;
    /**
     * Set in initData and cleared in onDestroy unless a newer instance has replaced it.
     */
    public static NavActivity instance;
    /**
     * Captured at construction, while initTabs calls SpManager.isStore() again. The two reads must
     * agree for the chat fragment and the chat tab to appear together.
     */
    private boolean isRestricted = SpManager.isStore();
    private boolean isTrialMode = true;
    private View dialogView;
    private long lastBackPressTime;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    private int days;

    /**
     * Stores the tab position under extraPosition. onNewIntent reads this extra; initData does
     * not.
     */
    public static void launch(Context context, int currentPosition) {
        Intent intent = new Intent(context, NavActivity.class);
        intent.putExtra(extraPosition, currentPosition);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nav;
    }

    @Override
    protected void initData() {
        instance = this;
        // In restricted (store) or trial mode the 客服 entry is removed from both titles and icons.
        // initTabs then never adds a chat tab, and chatTabIndex stays -1.
        if(isRestricted || isTrialMode){
            tabTitles = new String[]{"首页", "商品", "订单", "我的"};
            tabIcons = new String[]{"&#xe81f;", "&#xe820;", "&#xe81b;", "&#xe81c;"};
        }
        Intent intent = getIntent();
        // -1 when the extra is absent; the value is passed to the index fragment's factory.
        days = intent.getIntExtra("days", -1 );
        hasCustomer = intent.getBooleanExtra("has_customer", false);
        initFragments();
        initTabs();
        if(!isRestricted && !isTrialMode){
            // The badge is bound to the tab view at position 3, and only in the full mode where a
            // chat tab can exist.
            chatBadge = new QBadgeView(this).bindTarget(mBottomTab.getTabView(3))
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setGravityOffset(10, 10, true);
        }
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initFragments() {
        // Fragments are created only while null, but the list below is appended on every call, so
        // this must run once per instance.
        if (indexFragment == null) {
            indexFragment = NavIndexFragment.newInstance(days);
        }
        if (goodsFragment == null) {
            goodsFragment = NavGoodsFragment.newInstance();
        }
        if (ordersFragment == null) {
            ordersFragment = NavOrdersFragment.newInstance();
        }
        if (chatFragment == null && hasCustomer) {
            chatFragment = NavChatFragment.newInstance();
        }
        if (meFragment == null) {
            meFragment = NavMeFragment.newInstance();
        }
        // Order and filters mirror initTabs: index, goods if allowed, orders if allowed, chat only
        // with customer access outside restricted and trial mode, then me. setTabData pairs the
        // two lists by position.
        fragments.add(indexFragment);
        if (showGoodsTab) {
            fragments.add(goodsFragment);
        }
        if (showOrderTab) {
            fragments.add(ordersFragment);
        }
        if (hasCustomer && !isRestricted && !isTrialMode) {
            fragments.add(chatFragment);
        }
        fragments.add(meFragment);
    }

    private void initTabs() {
        boolean isStore = SpManager.isStore();
        // Reset before the loop and set only if a 客服 entry survives the filters, taking the
        // position it is about to fill. For example, it becomes 3 when index, goods and orders
        // precede it.
        chatTabIndex = -1;
        for (int i = 0; i < tabTitles.length; i++) {
            if (!showOrderTab && "订单".equals(tabTitles[i])) {
                continue;
            }
            if (!showGoodsTab && "商品".equals(tabTitles[i])) {
                continue;
            }
            if ("客服".equals(tabTitles[i])) {
                if (!hasCustomer || isStore) {
                    continue;
                }
                chatTabIndex = tabEntities.size();
            }
            tabEntities.add(new TabEntity(tabTitles[i], tabIcons[i]));
        }
        // With only index and me tabs, me sits at 1; with one optional tab, me sits at 2. With
        // four or five tabs me is likewise the last tab.
        switch (tabEntities.size()){
            case 2:
                meTabIndex = 1;
                break;
            case 3:
                meTabIndex = 2;
                break;
            default:
                meTabIndex = tabEntities.size() - 1;
                break;
        }
        // Hands over the paired tab and fragment lists, with fragments shown in the fl_nav_content
        // container.
        mBottomTab.setTabData(tabEntities, this, R.id.fl_nav_content, fragments);
        mBottomTab.setCurrentTab(defaultTab);
        mBottomTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // goodsTabIndex is fixed at 1, so the goods fragment is marked selected whenever
                // position 1 is chosen and deselected for every other position.
                if (position == goodsTabIndex) {
                    if (goodsFragment != null) {
                        goodsFragment.setTabSelected(true);
                    }
                } else {
                    if (goodsFragment != null) {
                        goodsFragment.setTabSelected(false);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected void loadData() throws NullPointerException {
        loadAccountInfo();
        checkAppUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Falls back to the first tab when the intent or its extra is missing.
        int currentPosition = 0;
        if (intent != null) {
            currentPosition = intent.getIntExtra(extraPosition, 0);
            days = intent.getIntExtra("days", -1);
        }
        if (mBottomTab != null) {
            mBottomTab.setCurrentTab(currentPosition);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // lastBackPressTime starts at 0, so the first press always shows the toast. A second
            // press within 2000 ms exits: presses 1500 ms apart exit, while presses 2500 ms apart
            // show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                PromptManager.showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppUtils.exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleIndexChange(NavIndexChangeEvent event) {
        mBottomTab.setCurrentTab(event.index);
        // Index 2 is treated as the orders tab. The status is posted sticky so the orders fragment
        // still receives it if it registers on the bus later.
        if (2 == event.index) {
            eventBus.postSticky(new NavOrderIndexChangeEvent(event.orderIndexStatus));
        }
    }

    private void loadAccountInfo() {
        AccountServiceApi.getLoginUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<AccountInfoBean>() {
                    @Override
                    public void onSuccess(AccountInfoBean result) {
                        // The uid saved here is sent by onWechatBind when binding.
                        SpManager.setUid(result.uid);
                        SpManager.setNickname(result.nickName);
                        // app_wechat_login is a Boolean, so it is null-checked before unboxing.
                        // The dialog is offered only when WeChat login is enabled and no union id
                        // is bound yet.
                        if (result.app_wechat_login != null && result.app_wechat_login && TextUtils.isEmpty(result.open_unionid)) {
                            showWechatBindDialog();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }

    private void showWechatBindDialog() {
        dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        TextView tvTitle = dialogView.findViewById(R.id.title);
        TextView tvSubTitle = dialogView.findViewById(R.id.sub_title);
        tvTitle.setText("没有绑定微信");
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText("为方便您的使用，是否与微信账号绑定？");
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        // A static method reference; cancelling only closes the dialog.
        tvCancel.setOnClickListener(NavActivity::onCancelBindClick);
        TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
        tvConfirm.setText("绑定");
        tvConfirm.setOnClickListener(this::startWechatAuth);
        PromptManager.showDialog(context, dialogView);
    }

    private static void onCancelBindClick(View v) {
        PromptManager.dismissDialog();
    }

    private void startWechatAuth(View v) {
        PromptManager.dismissDialog();
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the WeChat app installed, no auth request is sent and a message is shown
        // instead.
        if (iwxapi.isWXAppInstalled()) {
            //发送授权登录信息
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            iwxapi.sendReq(req);
        } else {
            PromptManager.showMessage("未安装微信");
        }
    }

    @Subscribe
    public void onWechatBind(WXLoginEvent event) {
        // Ignored while the me tab is current.
        if (mBottomTab.getCurrentTab() == meTabIndex) {
            return;
        }
        PromptManager.showLoading(context);
        // A failed login shows a message and sends nothing. A success sends the returned code
        // together with the uid stored by loadAccountInfo.
        if (!event.isSuccess) {
            PromptManager.showMessage("登录失败");
            return;
        }
        AccountServiceApi.bindWechat(event.code, SpManager.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        PromptManager.dismissLoading();
                        PromptManager.showSuccess("绑定成功");
                        // After a successful bind, the me fragment reloads its data.
                        meFragment.refreshData();
                    }
                });
    }

    private void checkAppUpdate() {
        // A stored update_hint flag of true skips the version check entirely.
        if (SpManager.getBoolean("update_hint")) {
            return;
        }
        ShopServiceApi.checkAppUpdate()
                .subscribe(new SimpleNetObserver<RemoteVersionData>() {
                    @Override
                    public void onSuccess(RemoteVersionData result) {
                        // The remote version is compared with the installed app's version code.
                        // The final false is passed through to the update dialog.
                        if (result.getVersion() > AppUtils.getAppVersionCode()){
                            PromptManager.showUpdateDialog(NavActivity.this, result.getFile(), false);
                        }
                    }
                });
    }

    @Subscribe
    public void handleNewMessage(NewMessageEvent event) {
        // Without a chat tab there is no badge to set. Counts of zero or less clear the badge.
        // Positive counts are not shown while the chat tab is already open.
        if (chatTabIndex < 0) {
            return;
        }
        if (event.count > 0) {
            if (NavActivity.this.mBottomTab.getCurrentTab() == chatTabIndex) {
                return;
            }
            mBottomTab.showMsg(chatTabIndex, event.count);
        } else {
            mBottomTab.hideMsg(chatTabIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initData.
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
    }
}
