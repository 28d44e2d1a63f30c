/*
 * Robolectric tests of the order-notice list and the conversation search. Each test builds its
 * activity directly against the backend store that `setUp` prepares. They share `ChatHost`'s
 * `waitFor` and `text` helpers, and `tearDown` resets the chat manager. `column` reads the visible
 * texts of one view id row by row, so each test can compare what is on screen with an expected
 * list. Store edits made before the activity is built decide what it loads, and later edits decide
 * what later requests return.
 */
package com.evtevia.shopassistant.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.module.chat.MessageListActivity;
import com.evtevia.shopassistant.module.chat.OrderNoticeListActivity;
import com.evtevia.shopassistant.module.chat.SearchConversationActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static com.evtevia.shopassistant.chat.ChatHost.text;
import static com.evtevia.shopassistant.chat.ChatHost.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order notices and the conversation search. */
@RunWith(RobolectricTestRunner.class)
public class ChatListsTest {
    /**
     * Edited directly to seed or remove data and checked after server writes.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        ChatHost.close();
    }

    /** The texts of the given view id in the list's rows, top to bottom. */
    static List<String> column(RecyclerView rv, int id) {
        // Only attached children are read, and only where the id's view is shown. Header and item
        // rows can therefore share one list, and each call keeps just the rows that display that
        // id.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) out.add(text(rv.getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void orderNoticesAreListedAndClearedAfterConfirm() {
        OrderNoticeListActivity a = Robolectric.buildActivity(OrderNoticeListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The two seeded notices must appear in this order.
        waitFor(() -> column(rv, R.id.txt_title).equals(asList("纯棉T恤", "手工曲奇饼干")));
        assertEquals("订单号：SN20251212002", column(rv, R.id.txt_order_no).get(0));

        a.findViewById(R.id.txt_clear_notice).performClick();
        // The latest dialog is the clear-confirmation; its positive button must empty both the
        // server list and the rows.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认要清空订单提醒?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> store.orderNotices().size() == 0 && column(rv, R.id.txt_title).isEmpty());
    }

    @Test
    public void loadingMoreNoticesAppendsTheOlderOnes() {
        // 23 copies with ids 400 to 422 are added to the 2 seeded notices, giving 25 in all.
        for (int i = 0; i < 23; i++) {
            JsonObject n = store.orderNotices().get(0).getAsJsonObject().deepCopy();
            n.addProperty("id", String.valueOf(400 + i));
            n.addProperty("title", "订单" + (400 + i));
            store.orderNotices().add(n);
        }
        OrderNoticeListActivity a = Robolectric.buildActivity(OrderNoticeListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 20);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The adapter's data list is read again in each poll below, so it reflects pages appended
        // later.
        List<?> shown = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        waitFor(() -> shown.size() > 20);
        // A second scroll reaches the newly appended rows so that the oldest copy gets laid out.
        rv.scrollToPosition(shown.size() - 1);
        waitFor(() -> column(rv, R.id.txt_title).contains("订单400"));
        // 2 seeded + 23 added = 25: each page is appended once, with no repeats.
        assertEquals(25, shown.size()); // each notice once
    }

    @Test
    public void keywordSearchListsMatchingSessionsUnderTheirGroups() {
        SearchConversationActivity a = Robolectric.buildActivity(SearchConversationActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        EditText keywords = a.findViewById(R.id.etKeywords);
        keywords.setText("有");
        // The search runs on the keyboard search action, not on each keystroke.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "3".equals(text(a.getWindow().getDecorView(), R.id.txtSearchResultCount)) && column(rv, R.id.txtUserName).size() == 3);
        assertEquals(asList("进行中的会话", "已结束的会话"), column(rv, R.id.txtGroupTitle));
        assertEquals(asList("张三", "李四", "赵六"), column(rv, R.id.txtUserName));

        // The children are group title, 张三, 李四, group title and 赵六, so index 4 is 赵六's row under
        // the ended group, hence `isEnd`.
        rv.getChildAt(4).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5f0000000000000000000004", chat.getExtras().getString("sessionId"));
        assertTrue(chat.getExtras().getBoolean("isEnd"));

        // Without a sessions list the backend fails the search, which must clear the results and
        // hide the count.
        store.root.remove("sessions"); // the server fails the next search: no results are shown
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertFalse(a.findViewById(R.id.linSearchResultCount).isShown());

        // Cancel clears the keyword, the result count and the list.
        a.findViewById(R.id.tvSearchCancel).performClick();
        assertEquals("", keywords.getText().toString());
        assertFalse(a.findViewById(R.id.linSearchResultCount).isShown());
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
