/*
 * Drives NavActivity under Robolectric against the Store backend from TestSupport.startBackend,
 * signing in before each test and building the activity through an ActivityController. Tests steer
 * startup by editing the JSON that store.user() and store.version() return. Because of that, the
 * order is edit, then signIn, then start. Results are read from the bottom tab bar, the latest
 * toast and dialog, and SpManager. Asynchronous outcomes are polled with await, which has a
 * 30-second limit. idle waits a fixed time so a test can show that nothing happened.
 */
package com.evtevia.shopassistant.nav;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.event.NavIndexChangeEvent;
import com.evtevia.shopassistant.event.NavOrderIndexChangeEvent;
import com.evtevia.shopassistant.event.WXLoginEvent;
import com.evtevia.shopassistant.event.chat.NewMessageEvent;
import com.evtevia.shopassistant.module.nav.NavActivity;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.weight.MyCommonTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's tab shell against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {
    /**
     * Backend state for the current test; tests change its user and version objects to decide
     * which tabs, prompts and update dialogs the activity produces.
     */
    private Store store;
    /**
     * Set by each start call; tearDown only destroys the activity it holds last, so tests that
     * start twice destroy the earlier one themselves.
     */
    private ActivityController<NavActivity> controller;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        // Tests that edit store.user() call signIn again before their next start, repeating the
        // order used here.
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Dismissed before the activity goes, so a prompt shown during one test is not still up in
        // the next.
        PromptManager.dismissPrompt();
        // The isDestroyed check skips a second destroy for tests that already tore their last
        // activity down by hand.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private NavActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the tabs are built and on
        // screen when this returns.
        controller = Robolectric.buildActivity(NavActivity.class).setup();
        return controller.get();
    }

    private static MyCommonTabLayout tabs(NavActivity activity) {
        return activity.findViewById(R.id.tab_nav_bottom);
    }

    private static List<String> tabTitles(NavActivity activity) {
        List<String> titles = new ArrayList<>();
        MyCommonTabLayout tabs = tabs(activity);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            // The title is taken as the last child of each tab view, and the cast assumes that
            // child is a TextView.
            titles.add(((TextView) tab.getChildAt(tab.getChildCount() - 1)).getText().toString());
        }
        return titles;
    }

    private static String toast() {
        // Null when no toast has been shown since start or the last ShadowToast.reset; otherwise
        // the text of the latest toast's message view.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean dialogTitled(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it must be a showing MaterialDialog whose title
        // equals title exactly; a dialog underneath it is not considered.
        return d instanceof MaterialDialog && d.isShowing() && title.equals(((MaterialDialog) d).getTitleView().getText().toString());
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The condition turns true only once the wall clock passes end, so this spends ms of real
        // time inside waitUntil before a test asserts that nothing changed.
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void startShowsThePermittedTabsAndStoresTheLoginUser() {
        // Cleared first, so the await below can pass only after the activity itself writes the
        // login user's uid 7 and nickname 小王.
        SpManager.setUid("");
        SpManager.setNickname("");
        NavActivity activity = start();
        assertEquals(Arrays.asList("首页", "商品", "订单", "我的"), tabTitles(activity));
        await(() -> "7".equals(SpManager.getUid()) && "小王".equals(SpManager.getNickname()));
        // Destroyed by hand because the next start overwrites controller.
        controller.pause().stop().destroy();

        // With goodsView switched off on the user, the expected bar drops 商品, leaving three tabs.
        store.user().getAsJsonObject("power_info").addProperty("goodsView", false);
        TestSupport.signIn();
        assertEquals(Arrays.asList("首页", "订单", "我的"), tabTitles(start()));
        controller.pause().stop().destroy();

        // goodsView stays false from above, so with orderView also off only 首页 and 我的 are
        // expected.
        store.user().getAsJsonObject("power_info").addProperty("orderView", false);
        TestSupport.signIn();
        assertEquals(Arrays.asList("首页", "我的"), tabTitles(start()));
    }

    @Test
    public void wechatBindPromptAndTheMeTabLeavesTheBindToItself() throws Exception {
        // With app_wechat_login on the user, the test expects startup to show a prompt titled
        // 没有绑定微信.
        store.user().addProperty("app_wechat_login", true);
        NavActivity activity = start();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("没有绑定微信", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // No WeChat app is installed in the Robolectric package manager, so confirming is expected
        // to toast 未安装微信 and close the prompt.
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertEquals("未安装微信", toast());
        assertFalse(prompt.isShowing());

        // On the me tab (the last of four) the auth result is left to that tab.
        tabs(activity).getChildAt(3).performClick();
        // A successful auth event with code abc while tab 3 is current. idle gives any handler 300
        // ms before the check that open_unionid is still empty.
        EventBus.getDefault().post(new WXLoginEvent(true, "abc"));
        idle(300);
        assertEquals("", Store.str(store.user(), "open_unionid"));

        tabs(activity).getChildAt(0).performClick();
        // The same event on tab 0 is expected to bind. For code abc the backend stores
        // unionid-abc, and the activity toasts 绑定成功.
        EventBus.getDefault().post(new WXLoginEvent(true, "abc"));
        await(() -> "绑定成功".equals(toast()));
        assertEquals("unionid-abc", Store.str(store.user(), "open_unionid"));
    }

    @Test
    public void updateCheckOnStartAndOnReturnToTheForeground() throws Exception {
        // Serving version 3 is expected to show an update dialog at startup, because it is above
        // the version code the app reports here.
        store.version().addProperty("version", 3);
        start();
        await(() -> dialogTitled("发现新版本"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button is expected to store update_hint as true.
        assertTrue(SpManager.getBoolean("update_hint"));

        // With update_hint set, coming back makes no check; without it, InitApp checks again.
        Dialog first = ShadowDialog.getLatestDialog();
        // Pausing and stopping, then restarting and resuming, returns the same activity to the
        // foreground without recreating it. The dialog held in first is compared by identity
        // afterwards.
        controller.pause().stop();
        controller.restart().resume();
        idle(300);
        // Same object means no new dialog appeared in the 300 ms after returning.
        assertTrue(ShadowDialog.getLatestDialog() == first);
        // Clearing the hint lets the next return to the foreground check again.
        SpManager.putBoolean("update_hint", false);
        controller.pause().stop();
        controller.restart().resume();
        await(() -> dialogTitled("发现新版本"));
    }

    @Test
    public void noUpdateDialogForAnOldVersionOrWithUpdateHint() throws Exception {
        start();
        // Waiting for the uid shows the startup requests have answered; the extra 300 ms gives an
        // update check time to show a dialog if it were going to.
        await(() -> "7".equals(SpManager.getUid()));
        idle(300);
        assertFalse(dialogTitled("发现新版本"));
        controller.pause().stop().destroy();

        store.version().addProperty("version", 3);
        // A newer version is served but the hint is already set, so start must not show the
        // dialog.
        SpManager.putBoolean("update_hint", true);
        start();
        idle(300);
        assertFalse(dialogTitled("发现新版本"));
        controller.pause().stop().destroy();

        // Once version 3 is installed, the served version 3 is no update.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.evtevia.shopassistant").setLongVersionCode(3);
        // Hint cleared, so only the equal version codes (3 and 3) can keep the dialog away.
        SpManager.putBoolean("update_hint", false);
        start();
        await(() -> "7".equals(SpManager.getUid()));
        idle(300);
        assertFalse(dialogTitled("发现新版本"));
    }

    @Test
    public void newMessagesBadgeNoTabWithoutAChatTab() {
        NavActivity activity = start();
        EventBus.getDefault().post(new NewMessageEvent(2));
        ViewGroup me = (ViewGroup) tabs(activity).getChildAt(3);
        // After NewMessageEvent(2), the last child of tab 3 must not be a QBadgeView and the four
        // titles must be unchanged.
        assertFalse(me.getChildAt(me.getChildCount() - 1) instanceof QBadgeView);
        assertEquals(Arrays.asList("首页", "商品", "订单", "我的"), tabTitles(activity));
    }

    @Test
    public void backTwiceExits() {
        NavActivity activity = start();
        // The first back press is consumed and only toasts; the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", toast());
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // checkExit throws, which turns System.exit into a SecurityException carrying the status,
        // so the test JVM survives the second press. checkPermission is empty so every other check
        // passes, including restoring the previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second press returns without calling System.exit.
            fail("the second back press should exit");
        } catch (SecurityException expected) {
            // The message exit 0 means System.exit(0) was called.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even on failure, so later tests don't run with an exit-throwing manager.
            System.setSecurityManager(previous);
        }
        // The exception cut the second press short at exit, so isFinishing being true shows
        // finish() ran before exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheGoodsTabClosesAnOpenPanelElseReachesTheExitToast() {
        NavActivity activity = start();
        tabs(activity).getChildAt(1).performClick();
        // Tab 1 is the goods tab; a shown goodslist_item_title means its list has loaded rows.
        await(() -> activity.findViewById(R.id.goodslist_item_title) != null && activity.findViewById(R.id.goodslist_item_title).isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no panel open, back is consumed and gives the exit toast, the first of the two
        // presses.
        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals("再按一次退出程序", toast());

        // Reset so the final null check proves that closing the panel made no toast.
        ShadowToast.reset();
        // Climbs from the title to the direct child of the RecyclerView, so the panel and the more
        // button are found in that same row.
        View row = (View) activity.findViewById(R.id.goodslist_item_title).getParent();
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View panel = row.findViewById(R.id.goodslist_shadow);
        row.findViewById(R.id.more).performClick();
        await(() -> panel.isShown());
        // With the panel open, back is consumed, closes it, and must not reach the exit toast.
        assertTrue(activity.dispatchKeyEvent(back));
        await(() -> !panel.isShown());
        assertEquals(null, toast());
    }

    @Test
    public void navIndexChangeSwitchesTabAndForwardsTheOrderStatus() {
        NavActivity activity = start();
        EventBus.getDefault().post(new NavIndexChangeEvent(1));
        // Asserted right after post with no wait, so the tab switch happens during the post call.
        assertEquals(1, tabs(activity).getCurrentTab());
        EventBus.getDefault().post(new NavIndexChangeEvent(2, "3"));
        assertEquals(2, tabs(activity).getCurrentTab());
        // The two-argument event is expected to also leave a sticky NavOrderIndexChangeEvent with
        // status 3 behind for the orders page.
        assertEquals("3", EventBus.getDefault().getStickyEvent(NavOrderIndexChangeEvent.class).orderIndexStatus);
    }

    /** Generous: the first use of a class under Robolectric can be slow on a busy machine. */
    private static void await(TestSupport.Condition condition) {
        TestSupport.waitUntil(condition, 30000);
    }
}
