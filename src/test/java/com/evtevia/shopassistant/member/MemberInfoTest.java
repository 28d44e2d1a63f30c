/*
 * Exercises the member detail screen's info tab under Robolectric against the Store backend. open
 * launches MemberDetailActivity through its own start helper, builds it from the captured intent
 * and waits until the shown balance matches the Store record. Taps go through click, which idles
 * the main looper first, and menu picks through choose, which lays out the popup's list by hand so
 * its rows exist. Each test checks both what the tab shows and what the Store record holds after
 * clearing, recharging, deducting or being refused. Follow-on screens are built from the next
 * started intent, not launched for real.
 */
package com.evtevia.shopassistant.member;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.bean.account.PowerBean;
import com.evtevia.shopassistant.module.member.detail.MemberDetailActivity;
import com.evtevia.shopassistant.module.member.detail.coupon.CouponListActivity;
import com.evtevia.shopassistant.module.member.detail.recharge.MemberRechargeActivity;
import com.evtevia.shopassistant.orders.OrdersTest;
import com.evtevia.shopassistant.utils.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The member detail's info tab (MemberInfoTabFragment): values, clearing, recharge and coupons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MemberInfoTest {
    /**
     * Tests read member records here to check that an action reached the backend.
     */
    private Store store;
    /**
     * Set by open; click and text read views from it, so open must run first.
     */
    private Activity screen;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Runs main-looper work still pending through OrdersTest's helper once each test ends.
        OrdersTest.settleMainLooper();
    }

    /** Opens the member's detail as ChatAccessInfoActivity does and waits for its values. */
    private void open(String memberId) {
        // A bare host activity lets start() record its intent, which the shadow hands back,
        // instead of launching anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MemberDetailActivity.start(host, memberId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
        // The balance is loaded after setup, so the wait ends only when the view's text equals the
        // record's balance field.
        TestSupport.waitUntil(() -> text(R.id.tv_member_balance).equals(Store.str(store.member(memberId), "balance")));
    }

    /** A tap; ButterKnife takes the next tap only after the main looper has run. */
    private void click(int id) {
        shadowOf(getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the message view of the latest toast, or null when none was shown since the last
        // ShadowToast.reset, which is why tests reset before a check.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a row of the adjust menu that a tap on the balance or credit opened. */
    private static void choose(String item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) popup.getContentView();
        // The popup's list has not been laid out, so it is measured 400 px wide and at most 1200
        // px high, then laid out, which creates its row children.
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 400, items.getMeasuredHeight());
        // Labels are collected as they are checked, so a failed search names every label it saw.
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView row = items.getChildAt(i).findViewById(android.R.id.text1);
            seen.add(row.getText().toString());
            if (item.equals(row.getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + item + " in " + seen);
    }

    @Test
    public void tabShowsTheMemberAndClearsRechargesAndOpensCoupons() {
        open("101");
        assertEquals("2025-06-01 12:00:00", text(R.id.tv_register_date));
        // The source is an icon-font glyph: the string resource is parsed as HTML and compared as
        // text, and its colour is checked apart from it.
        assertEquals(Html.fromHtml(screen.getString(R.string.iconfont_wechat)).toString(), text(R.id.tv_member_source));
        assertEquals(ContextCompat.getColor(screen, R.color.iconfont_wechat),
                ((TextView) screen.findViewById(R.id.tv_member_source)).getCurrentTextColor());
        assertEquals("金卡会员", text(R.id.tv_member_level));
        assertEquals("老客户;爱吃零食", text(R.id.tv_member_tip));
        // tv_member_score shows the record's credit field, not a field named score.
        assertEquals("120.00", text(R.id.tv_member_score));
        assertEquals("2", text(R.id.tv_member_coupon));

        // 清零 the balance, confirmed: the stand-in and the tab show 0.
        click(R.id.rl_balance);
        choose("清零");
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.getContentView().getText().toString().contains("余额清零"));
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        // Both the record and the view must reach "0.00" before the test goes on.
        TestSupport.waitUntil(() -> "0.00".equals(Store.str(store.member("101"), "balance")) && "0.00".equals(text(R.id.tv_member_balance)));

        // 增加 37.5 to the credit on the recharge screen: the tab shows the new credit with its
        // decimals, and 清零 then clears all of it.
        click(R.id.rl_score);
        choose("增加");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberRechargeActivity.class.getName(), next.getComponent().getClassName());
        MemberRechargeActivity recharge = Robolectric.buildActivity(MemberRechargeActivity.class, next).setup().get();
        assertEquals("增加积分", ((TextView) recharge.findViewById(R.id.comm_title_text)).getText().toString());
        ((EditText) recharge.findViewById(R.id.et_recharge_sum)).setText("37.5");
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        TestSupport.waitUntil(recharge::isFinishing);
        // 120.00 plus 37.5 gives 157.50 in the record, while the tab shows 157.5 right after the
        // recharge.
        assertEquals("157.50", Store.str(store.member("101"), "credit"));
        assertEquals("157.5", text(R.id.tv_member_score));
        click(R.id.rl_score);
        choose("清零");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitUntil(() -> "0.00".equals(Store.str(store.member("101"), "credit")) && "0.00".equals(text(R.id.tv_member_score)));

        // The coupon row opens that member's coupons.
        click(R.id.rl_coupon);
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), next.getComponent().getClassName());
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, next).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        // At least two coupon rows are awaited, matching the count of 2 shown on the tab.
        TestSupport.waitUntil(() -> list.getChildCount() >= 2);
        assertEquals("满100减10元", ((TextView) list.getChildAt(0).findViewById(R.id.tv_coupon_title)).getText().toString());
        assertEquals("新人5元券", ((TextView) list.getChildAt(1).findViewById(R.id.tv_coupon_title)).getText().toString());
    }

    @Test
    public void nothingToClearWarnsAndDeductingTooMuchIsRefused() {
        open("102");
        assertEquals(Html.fromHtml(screen.getString(R.string.iconfont_app)).toString(), text(R.id.tv_member_source));
        click(R.id.rl_balance);
        choose("清零");
        // Member "102" has no balance, so 清零 shows this toast instead of a confirm dialog.
        assertEquals("该用户当前没有余额", toast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The balance record stays at "0.00".
        assertEquals("0.00", Store.str(store.member("102"), "balance"));

        click(R.id.rl_score);
        choose("扣除");
        MemberRechargeActivity recharge = Robolectric.buildActivity(MemberRechargeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge_sum)).setText("20");
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        // Deducting 20 from a credit of 10.00 is refused with a toast, and both the record and the
        // tab keep 10.00.
        TestSupport.waitUntil(() -> "积分不足".equals(toast()));
        assertEquals("10.00", Store.str(store.member("102"), "credit"));
        assertEquals("10.00", text(R.id.tv_member_score));
    }

    @Test
    public void withoutMemberManagePermissionNothingChanges() {
        PowerBean.PremsBean power = SpManager.getPowerInfo();
        power.memberListManage = false;
        PowerBean bean = new PowerBean();
        bean.prems = power;
        // The saved power info is changed before open, so the screen that open builds reads
        // memberListManage as false.
        SpManager.savePowerInfo(bean);
        open("101");
        // The latest popup before any tap is kept so the final identity check shows no adjust menu
        // opened.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(R.id.rl_balance);
        assertEquals("暂无会员管理权限", toast());
        ShadowToast.reset();
        click(R.id.rl_coupon);
        assertEquals("暂无会员管理权限", toast());
        // The refused coupon tap starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // A store account is refused too, whatever its permissions.
        TestSupport.signIn();
        // Signing in again comes before setting the store flag; open then builds a new screen on
        // that account.
        SpManager.setIsStore(true);
        open("101");
        ShadowToast.reset();
        click(R.id.rl_score);
        assertEquals("暂无会员管理权限", toast());
        // Member "101"'s balance stays at its seeded value.
        assertEquals("35.50", Store.str(store.member("101"), "balance"));
    }
}
