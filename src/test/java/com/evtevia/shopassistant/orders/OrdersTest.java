/*
 * Hosts NavOrdersFragment in a bare AppCompatActivity under Robolectric and checks it against the
 * orders held in Store. The checks cover the status pages, keyword search, paging and refresh, and
 * the order detail and delivery content screens. The tall w400dp-h1400dp screen lets more rows be
 * attached at once, which matters because orderNos sees only attached children. Pages are child
 * fragments of a ViewPager: list finds the OrderTabFragment whose tag ends in ':' plus the
 * position, and tab turns the pager and waits for that page. Row order is compared exactly against
 * the expected order numbers.
 */
package com.evtevia.shopassistant.orders;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.event.NavOrderIndexChangeEvent;
import com.evtevia.shopassistant.module.orders.NavOrdersFragment;
import com.evtevia.shopassistant.module.orders.OrderAutoDeliveryContentActivity;
import com.evtevia.shopassistant.module.orders.OrderDetailActivity;
import com.evtevia.shopassistant.module.orders.list.OrderTabFragment;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab (NavOrdersFragment over OrderTabFragment), order detail and auto-delivery content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class OrdersTest {
    /**
     * Status by pager position: page i is expected to list the orders whose status is TAGS[i], so
     * position 4 shows status -1.
     */
    private static final String[] TAGS = {"0", "1", "2", "3", "-1"};
    private Store store;
    private ActivityController<AppCompatActivity> controller;
    /**
     * Set by open; every fragment view lookup goes through it, so tests that use the tab pages
     * call open first.
     */
    private NavOrdersFragment nav;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
        // Sticky events stay on the default bus between tests. A leftover NavOrderIndexChangeEvent
        // would otherwise be delivered to the new fragment and pick its starting page.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() throws Exception {
        // Pause, stop, destroy in that order, the same lifecycle a real activity goes through.
        if (controller != null) controller.pause().stop().destroy();
        settleMainLooper();
    }

    /** The next test starts with ButterKnife's click debouncing re-enabled (by the main looper). */
    public static void settleMainLooper() {
        shadowOf(getMainLooper()).idle();
    }

    private void open() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        nav = NavOrdersFragment.newInstance();
        // commitNow adds the fragment synchronously, so nav.getView() exists once open returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, nav).commitNow();
    }

    private ViewPager pager() {
        return nav.getView().findViewById(R.id.vp_orders);
    }

    /** The list of the page at position, after turning the pager to it. */
    private RecyclerView tab(int position) {
        // The page's fragment may have no view right after setCurrentItem, so list is polled until
        // it returns one.
        pager().setCurrentItem(position);
        TestSupport.waitUntil(() -> list(position) != null);
        return list(position);
    }

    private RecyclerView list(int position) {
        for (Fragment f : nav.getChildFragmentManager().getFragments()) {
            String tag = f.getTag();
            // Fragments without a view yet are skipped, so null means the page at position is not
            // built.
            if (f instanceof OrderTabFragment && f.getView() != null && tag != null
                    && tag.endsWith(":" + position)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    private static List<String> orderNos(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_order_no);
            // Rows without tv_order_no, such as the load-more footer, add nothing; the 订单号： prefix
            // is removed to leave the bare number.
            if (tv != null) out.add(tv.getText().toString().replace("订单号：", ""));
        }
        return out;
    }

    private static void waitForOrders(RecyclerView rv, String... orderNos) {
        List<String> expected = Arrays.asList(orderNos);
        // Passes only when the attached rows show exactly these numbers in exactly this order.
        TestSupport.waitUntil(() -> expected.equals(orderNos(rv)));
    }

    /** The stand-in's order numbers of a status, newest first. */
    private List<String> storeOrderNos(String status) {
        List<JsonObject> orders = store.where("orders", "status", status);
        // Sorted descending on create_time strings. The yyyy-MM-dd HH:mm:ss form makes string
        // order equal time order, so 2025-10-02 10:00:00 comes before 2025-10-01 10:00:00.
        orders.sort((a, b) -> Store.str(b, "create_time").compareTo(Store.str(a, "create_time")));
        List<String> out = new ArrayList<>();
        for (JsonObject o : orders) out.add(Store.str(o, "order_no"));
        return out;
    }

    private void search(String type, String keywords) {
        // Runs pending main-looper work, such as a page change, before the keyword type popup is
        // opened.
        shadowOf(getMainLooper()).idle();
        nav.getView().findViewById(R.id.ll_keywords_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) popup.getContentView();
        // The popup's list is measured and laid out by hand at 400 wide and at most 1200 tall, so
        // its items exist as children before the loop clicks the one whose text1 equals type.
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 400, items.getMeasuredHeight());
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(android.R.id.text1);
            if (type.equals(item.getText().toString())) items.getChildAt(i).performClick();
        }
        // The chosen type showing in tv_keywords_text proves the click reached the popup item.
        assertEquals(type, ((TextView) nav.getView().findViewById(R.id.tv_keywords_text)).getText().toString());
        EditText keywordsView = nav.getView().findViewById(R.id.et_keywords);
        keywordsView.setText(keywords);
        // IME_ACTION_SEARCH runs the editor action the keyboard's search key would send.
        keywordsView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void eachStatusListsItsOrdersAndARowOpensItsDetail() {
        open();
        for (int i = 0; i < TAGS.length; i++) {
            List<String> expected = storeOrderNos(TAGS[i]);
            // Every status must have orders; otherwise an empty page would match an empty
            // expectation without testing anything.
            assertTrue(!expected.isEmpty());
            waitForOrders(tab(i), expected.toArray(new String[0]));
        }
        RecyclerView pay = tab(0);
        // Row 1 of the pay page is the older of its two orders, SN20251211003. Its goods, price
        // and status texts are checked.
        TextView goods = pay.getChildAt(1).findViewById(R.id.tv_order_goods);
        assertEquals("每日坚果礼盒 x1", goods.getText().toString());
        assertEquals("实付：¥96.00", ((TextView) pay.getChildAt(1).findViewById(R.id.tv_order_price)).getText().toString());
        assertEquals("待付款", ((TextView) pay.getChildAt(1).findViewById(R.id.tv_order_status)).getText().toString());

        // Sticky status 2 is expected to turn the pager to position 2, the page for status 2 in
        // TAGS.
        EventBus.getDefault().postSticky(new NavOrderIndexChangeEvent("2"));
        TestSupport.waitUntil(() -> pager().getCurrentItem() == 2);
        RecyclerView receive = list(2);
        waitForOrders(receive, "SN20251210004");
        receive.getChildAt(0).performClick();

        // The row click only records an intent on the host's shadow; the detail activity is then
        // built from that intent by hand.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        TextView text = detail.findViewById(R.id.tv_order_detail);
        // The detail text fills in asynchronously, so it is polled until it contains the order
        // number.
        TestSupport.waitUntil(() -> text.getText().toString().contains("SN20251210004"));
        assertTrue(text.getText().toString().contains("纯棉T恤  ¥62.00 x1"));
        assertTrue(text.getText().toString().contains("收货地址：北京市朝阳区幸福路1号"));
        // For this order the auto-delivery entry stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_auto_delivery_content).getVisibility());
    }

    @Test
    public void orderDetailOpensItsAutoDeliveryContent() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Order id 1005 with -1; its detail is expected to make the auto-delivery entry visible
        // once loaded.
        OrderDetailActivity.start(controller.get(), "1005", -1);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        View entry = detail.findViewById(R.id.tv_auto_delivery_content);
        TestSupport.waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        // The entry starts the content activity for a result, with request code 1001.
        assertEquals(1001, next.requestCode);
        OrderAutoDeliveryContentActivity activity = Robolectric.buildActivity(OrderAutoDeliveryContentActivity.class, next.intent).setup().get();
        assertEquals("卡号 8888 0001 密码 123456", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("发货内容", ((TextView) activity.findViewById(R.id.comm_title_text)).getText().toString());
    }

    @Test
    public void keywordSearchNarrowsEveryPageByTypeAndCancelClearsIt() {
        open();
        RecyclerView pay = tab(0);
        // Before any search, the pay page holds both unpaid orders, newest first.
        waitForOrders(pay, "SN20251212002", "SN20251211003");

        // 王五 is a buyer nickname, not an order number: by nickname only his order is left.
        search("买家昵称", "王五");
        waitForOrders(pay, "SN20251211003");
        RecyclerView express = tab(1);
        // The nickname search also applies to page 1, which ends up empty.
        TestSupport.waitUntil(() -> orderNos(express).isEmpty());

        // The receiver's name of that order is 王小五; by receiver name 张三's orders match on page 1.
        pager().setCurrentItem(0);
        // Page 0 is current again before the type popup is opened.
        search("收件人姓名", "张三");
        TestSupport.waitUntil(() -> orderNos(pay).isEmpty());
        waitForOrders(tab(1), "SN20251212001");

        // Cancel is expected to clear the keyword box and bring back the full lists on both pages,
        // as the next waits check.
        nav.getView().findViewById(R.id.tv_search_cancel).performClick();
        assertEquals("", ((EditText) nav.getView().findViewById(R.id.et_keywords)).getText().toString());
        waitForOrders(tab(1), "SN20251212001");
        waitForOrders(tab(0), "SN20251212002", "SN20251211003");

        // An unknown order number leaves the page empty.
        search("订单号", "SN-NONE");
        // The search by order number SN-NONE matches nothing, so the pay page ends up with no
        // rows.
        TestSupport.waitUntil(() -> orderNos(pay).isEmpty());
    }

    /** Scrolls the list to its last row (the load-more footer, which asks for the next page). */
    private static boolean scrolledToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Always true, so it can open a waitUntil condition. Each poll scrolls again and keeps
        // asking for the next page until the rest of the condition holds.
        return true;
    }

    @Test
    public void pagesLoadFifteenAtATimeAndPullToRefreshStartsOver() {
        // Adds 17 copies of order 1002 with ids 90 to 916, numbers SN202512000 to SN202512016 and
        // create times 2025-10-01 to 2025-10-17. Together with the two existing unpaid orders,
        // page 0 is expected to hold 19.
        for (int i = 0; i < 17; i++) {
            JsonObject o = store.order("1002").deepCopy();
            o.addProperty("id", "9" + i);
            o.addProperty("order_no", String.format("SN2025120%02d", i));
            o.addProperty("create_time", String.format("2025-10-%02d 10:00:00", i + 1));
            store.orders().add(o);
        }
        open();
        RecyclerView pay = tab(0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) pay.getAdapter();
        // The first load holds 15 of the 19, one page.
        TestSupport.waitUntil(() -> adapter.getData().size() == 15);

        // Scrolling to the footer loads the remaining 4, giving 2 + 17 = 19.
        TestSupport.waitUntil(() -> scrolledToEnd(pay) && adapter.getData().size() == 19);
        // SN202512000 has the oldest create time, 2025-10-01, so it is the last row; the scrolling
        // repeats until that row is attached.
        TestSupport.waitUntil(() -> scrolledToEnd(pay) && orderNos(pay).contains("SN202512000"));
        assertEquals(19, adapter.getData().size());

        // 1003 is one of the unpaid orders, so 18 are expected after a reload.
        store.orders().remove(store.order("1003"));
        for (Fragment f : nav.getChildFragmentManager().getFragments()) {
            // onRefresh is called directly on the page-0 fragment, standing for the
            // pull-to-refresh gesture.
            if (f instanceof OrderTabFragment && f.getTag().endsWith(":0")) ((OrderTabFragment) f).onRefresh();
        }
        // Reloaded from page 1 (one order fewer), and paging goes on from there.
        TestSupport.waitUntil(() -> scrolledToEnd(pay) && adapter.getData().size() == 18);
    }
}
