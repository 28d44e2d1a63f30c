/*
 * Robolectric tests drive the chat desk fragment against a backend whose JSON `Store` each test
 * edits before hosting the desk. `setUp` starts the backend and signs in. `tearDown` closes the
 * host, which releases `IMManager` and clears its singleton, so the next test starts over. Each
 * test polls with `waitFor`, which moves the main looper clock on, until the screen or the store
 * matches. It then asserts on views, popup windows, store fields, started intents and `EventBus`
 * events. Store edits that the first load must see are made before `ChatHost.host()`.
 */
package com.evtevia.shopassistant.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.event.chat.NewMessageEvent;
import com.evtevia.shopassistant.module.chat.IMManager;
import com.evtevia.shopassistant.module.chat.MessageListActivity;
import com.evtevia.shopassistant.module.chat.NavChatFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBackend;
import standin.Store;
import standin.Visitor;

import static com.evtevia.shopassistant.chat.ChatHost.popup;
import static com.evtevia.shopassistant.chat.ChatHost.shown;
import static com.evtevia.shopassistant.chat.ChatHost.text;
import static com.evtevia.shopassistant.chat.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Store.str;

/** The customer-service desk: status, queue, live and recent sessions. */
@RunWith(RobolectricTestRunner.class)
public class ChatDeskTest {
    /**
     * The backend's live JSON; edits made here change what the desk reads on its next request.
     */
    private Store store;
    /**
     * Set only by `ChatHost.host()` in each test; `view()` and `list()` dereference it, so calling
     * them before hosting throws.
     */
    private NavChatFragment desk;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        ChatHost.close();
    }

    private View view() {
        return desk.getView();
    }

    /**
     * Page 0 is the live list and page 1 the recent list. Until a page's fragment is added this
     * returns null, so `row()` finds nothing and `waitFor` keeps polling.
     */
    private RecyclerView list(int page) {
        List<Fragment> pages = desk.getChildFragmentManager().getFragments();
        return pages.size() <= page ? null : pages.get(page).getView().findViewById(R.id.recyclerView);
    }

    /** The row showing this nickname, or null. */
    static View row(RecyclerView rv, String nickname) {
        // Only attached, laid-out children are searched, so a row scrolled off screen counts as
        // absent. `text()` gives null for a row without `txtUserName`, and `equals` then fails.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (nickname.equals(text(v, R.id.txtUserName))) return v;
        }
        return null;
    }

    @Test
    public void deskShowsStatusMaximumAccessQueueAndPcMark() {
        store.session("5f0000000000000000000002").remove("channel"); // a session of no known channel
        desk = ChatHost.host();
        // Both texts are awaited together so that the assertions below run only after the status
        // and the queue count have both loaded.
        waitFor(() -> "在线".equals(text(view(), R.id.txt_status)) && "(1)".equals(text(view(), R.id.txt_waiting_count)));
        assertEquals("(5)", text(view(), R.id.txt_max_count));
        assertEquals("最大接待量", text(view(), R.id.txt_mac_access_desc));
        assertFalse(shown(view(), R.id.cl_stop_receive));
        waitFor(() -> row(list(0), "张三") != null && row(list(0), "李四") != null && row(list(1), "赵六") != null);
        assertFalse(shown(view(), R.id.rlPcOnline));
        // The session stripped of its channel above is expected to be this row, shown with the
        // fallback source label.
        assertEquals("其他", text(row(list(0), "李四"), R.id.txtSource));

        // Set after the first load; `waitFor` moves the clock past the desk's polling interval, so
        // the mark appears without hosting the desk again.
        store.customer().addProperty("pc_online", true);
        waitFor(() -> shown(view(), R.id.rlPcOnline));
    }

    @Test
    public void workStatusPopupSwitchesToBusyThenOffline() {
        desk = ChatHost.host();
        waitFor(() -> "在线".equals(text(view(), R.id.txt_status)));

        // `popup()` returns the latest popup window, so the status entry must be clicked again
        // before each option is looked up.
        view().findViewById(R.id.lin_work_status).performClick();
        popup().findViewById(R.id.lin_busy).performClick();
        // The labels change at once on the click, while the server write is only awaited
        // afterwards: busy stores 2 and offline stores 0.
        assertEquals("忙碌", text(view(), R.id.txt_status));
        assertEquals("停止自动接入", text(view(), R.id.txt_mac_access_desc));
        assertEquals("", text(view(), R.id.txt_max_count));
        waitFor(() -> store.customer().get("work_status").getAsInt() == 2);

        view().findViewById(R.id.lin_work_status).performClick();
        popup().findViewById(R.id.lin_offline).performClick();
        assertEquals("离线", text(view(), R.id.txt_status));
        // Going offline shows the stop-receive panel and hides the queue entry.
        assertTrue(shown(view(), R.id.cl_stop_receive));
        assertFalse(shown(view(), R.id.lin_queue));
        waitFor(() -> store.customer().get("work_status").getAsInt() == 0);
    }

    @Test
    public void acceptingTheQueuedSessionMovesItToTheLiveListAndOpensIt() {
        // a queued visitor from a channel the customer does not serve is not offered
        JsonObject other = store.session("5f0000000000000000000003").deepCopy();
        // The copy gets its own id and an unserved channel, so the queue must still hold just one
        // item, as checked below.
        other.addProperty("id", "5f0000000000000000000009");
        other.addProperty("channel", "dyapp");
        store.sessions().add(other);
        desk = ChatHost.host();
        waitFor(() -> "在线".equals(text(view(), R.id.txt_status)) && row(list(0), "李四") != null);

        view().findViewById(R.id.lin_queue).performClick();
        // The wait covers both the popup and its laid-out rows before the adapter is read.
        waitFor(() -> popup() != null && ((RecyclerView) popup().findViewById(R.id.rv_list)).getChildCount() > 0);
        RecyclerView queue = popup().findViewById(R.id.rv_list);
        assertEquals(1, queue.getAdapter().getItemCount());
        View start = popup().findViewById(R.id.tv_start_conversation);
        // The start button stays disabled until a queued row is selected.
        assertFalse(start.isEnabled());
        row(queue, "王五").performClick();
        assertTrue(start.isEnabled());
        start.performClick();

        waitFor(() -> "live".equals(str(store.session("5f0000000000000000000003"), "list"))
                && "7".equals(str(store.session("5f0000000000000000000003"), "customer_id")));
        // A one-slot array lets the lambda keep the intent. `getNextStartedActivity` removes the
        // intent it returns, so the first non-null result is the only chance to capture it.
        Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = shadowOf(ChatHost.controller.get()).getNextStartedActivity()) != null);
        assertEquals(MessageListActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("5f0000000000000000000003", chat[0].getExtras().getString("sessionId"));
        waitFor(() -> row(list(0), "王五") != null);
    }

    @Test
    public void leavingTheDeskBeforeTheAcceptedSessionLoadsOpensNothing() {
        desk = ChatHost.host();
        waitFor(() -> "在线".equals(text(view(), R.id.txt_status)));
        view().findViewById(R.id.lin_queue).performClick();
        waitFor(() -> popup() != null && ((RecyclerView) popup().findViewById(R.id.rv_list)).getChildCount() > 0);
        row(popup().findViewById(R.id.rv_list), "王五").performClick();
        popup().findViewById(R.id.tv_start_conversation).performClick();
        List<Throwable> crashes = new ArrayList<>(); // what would end the app
        // RxJava errors with no subscriber left to receive them go to this handler instead of the
        // default one, so the test can assert that none occurred.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            ChatHost.controller.pause().stop().destroy(); // the user leaves at once
            // Cleared so that `tearDown`'s close does not destroy the activity a second time.
            ChatHost.controller = null;
            // Wall-clock time passes while `waitFor` keeps idling the looper, letting the pending
            // response arrive after the activity is destroyed.
            long end = System.currentTimeMillis() + 1500; // the session detail answers meanwhile
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            // Reset in `finally` so that the handler cannot affect later tests.
            RxJavaPlugins.reset();
        }
        // Even with the screen gone, the server-side accept must have completed.
        assertEquals("live", str(store.session("5f0000000000000000000003"), "list"));
        // Comparing as a string makes a failure print the collected errors.
        assertEquals("[]", crashes.toString());
    }

    /**
     * `EventBus` needs both the class and the subscriber method to be public. `count` stays -1
     * until the first event arrives.
     */
    public static class UnreadSpy {
        int count = -1;

        @Subscribe
        public void on(NewMessageEvent e) {
            count = e.count;
        }
    }

    @Test
    public void visitorMessageRaisesItsRowsUnreadCountAndPreview() {
        // With this session's messages marked read, its row starts with no unread badge and the
        // event count starts at 1. The visitor's single message then raises both by one.
        for (JsonObject m : store.messagesOf("5f0000000000000000000001")) m.addProperty("read", 1);
        UnreadSpy spy = new UnreadSpy();
        EventBus.getDefault().register(spy);
        Visitor visitor = null;
        try {
            desk = ChatHost.host();
            waitFor(() -> row(list(0), "张三") != null && spy.count == 1);
            View zhang = row(list(0), "张三");
            assertFalse(zhang.findViewById(R.id.txtUnReadCount).isShown());
            // The visitor connects only after the desk's account is reported online, so the push
            // has a receiver.
            waitFor(() -> StandInBackend.isOnline("7"));

            visitor = Visitor.connect("101");
            visitor.sendText("这件还有货吗");
            waitFor(() -> "这件还有货吗".equals(text(row(list(0), "张三"), R.id.txtMsgContent)));
            assertEquals("1", text(row(list(0), "张三"), R.id.txtUnReadCount));
            waitFor(() -> spy.count == 2);
            // the waiting time starts counting from the pushed message
            waitFor(() -> shown(row(list(0), "张三"), R.id.txtWaitingTime));
        } finally {
            // Unregistered in `finally` so the spy cannot receive events in later tests.
            EventBus.getDefault().unregister(spy);
            if (visitor != null) visitor.close();
        }
    }

    @Test
    public void recentSessionMovesToTheLiveListAfterCreateSession() {
        desk = ChatHost.host();
        waitFor(() -> row(list(1), "赵六") != null);
        // Destroyed without `ChatHost.close`, so the same `IMManager` instance serves the second
        // desk.
        ChatHost.controller.pause().stop().destroy(); // the desk is left and opened again
        desk = ChatHost.host();
        waitFor(() -> row(list(1), "赵六") != null && StandInBackend.isOnline("7"));

        // a session restarted elsewhere (not among the recent ones) leaves the recent list as it is
        IMManager.getInstance().createSession("5f0000000000000000000002", "102", 1, "30");
        // This is the ended session shown as 赵六 in the search test. Restarting it must move the
        // row to page 0 exactly once, with no duplicate left on page 0 and none on page 1.
        IMManager.getInstance().createSession("5f0000000000000000000004", "104", 1, "31");
        waitFor(() -> row(list(0), "赵六") != null && row(list(1), "赵六") == null);
        assertEquals("live", str(store.session("5f0000000000000000000004"), "list"));
        assertEquals(1, Collections.frequency(ChatListsTest.column(list(0), R.id.txtUserName), "赵六"));
    }

    @Test
    public void initFailuresShowTheErrorPanel() {
        // A copy is kept so the customer can be restored after the record is removed below.
        JsonObject customer = store.customer().deepCopy();
        // A group id of "0" makes the desk's init report the group error.
        store.customer().addProperty("group_id", "0");
        desk = ChatHost.host();
        waitFor(() -> shown(view(), R.id.rlNotCustomer));
        assertEquals("客服分组出错，请联系管理员", text(view(), R.id.tvNotCustomerError));
        // Closing between scenarios gives the next desk a new `IMManager`.
        ChatHost.close();

        // With no customer record the desk shows the not-a-customer panel and hides the header.
        store.root.remove("customer");
        desk = ChatHost.host();
        waitFor(() -> shown(view(), R.id.rlNotCustomer));
        assertEquals("您还不是客服人员", text(view(), R.id.tvNotCustomerError));
        assertEquals("请到客服端添加客服才能接收客户消息", text(view(), R.id.tvNotCustomerError1));
        assertFalse(shown(view(), R.id.rlHeader));

        store.root.add("customer", customer); // added as a customer: the tab shown again works
        // Hiding and then showing the fragment within the same activity makes the desk initialise
        // again, now finding the restored customer.
        ChatHost.controller.get().getSupportFragmentManager().beginTransaction().hide(desk).commitNow();
        ChatHost.controller.get().getSupportFragmentManager().beginTransaction().show(desk).commitNow();
        waitFor(() -> shown(view(), R.id.rlHeader));
        assertFalse(shown(view(), R.id.rlNotCustomer));
    }
}
