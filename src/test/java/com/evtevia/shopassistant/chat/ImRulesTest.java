/*
 * Robolectric tests of the IM layer under the chat screens: the replies and pushes WebSocketUtil
 * hands a ChatInterface listener, and IMManager's unread totals. Each test starts a backend and
 * signs in; Visitor connections act as customer members who send texts. Those connections are kept
 * in visitors, so tearDown closes them along with the socket and ChatHost. Recorder turns each
 * reply into one string, so a single list comparison checks order and every header field, and
 * results are polled with waitUntil.
 */
package com.evtevia.shopassistant.chat;

import android.support.v7.app.AppCompatActivity;

import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.bean.chat.ChatInitBean;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.evtevia.shopassistant.module.chat.IMManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.websocket.ChatInterface;
import com.evtevia.shopassistant.websocket.WebSocketUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInBackend;
import standin.Store;
import standin.Visitor;

import static com.evtevia.shopassistant.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Store.str;

/** The IM rules the chat screens rest on: reply headers, error replies, pushes and unread counting. */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {
    private Store store;
    /**
     * Created only by the reply test; tearDown checks it for null.
     */
    private WebSocketUtil socket;
    /**
     * A concurrent-safe list of every connection made through visitor(), closed in tearDown.
     */
    private final List<Visitor> visitors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        if (socket != null) socket.close();
        for (Visitor v : visitors) v.close();
        ChatHost.close();
    }

    /**
     * Connects as the given member and records the connection, so it is closed later; the unread
     * test reaches member 101's connection again as visitors.get(0).
     */
    private Visitor visitor(String memberId) {
        Visitor v = Visitor.connect(memberId);
        visitors.add(v);
        return v;
    }

    /** What the socket hands its listener: replies as "ok|msg_id|session_id|msg_type", and pushes. */
    static class Recorder implements ChatInterface {
        /**
         * Concurrent-safe lists, so the listener callbacks and the polling test can share them.
         */
        final List<String> replies = new CopyOnWriteArrayList<>();
        final List<MessageListBean.ChatBean> pushes = new CopyOnWriteArrayList<>();

        @Override public void onConnected() { }
        @Override public void onReply(boolean ok, String id, String session, String type, MessageListBean.ChatBean bean) {
            // A null id or session prints as "null", which is how replies with no session appear
            // in the expected list.
            replies.add(ok + "|" + id + "|" + session + "|" + type);
        }
        @Override public void onMessage(MessageListBean.ChatBean bean) { pushes.add(bean); }
        @Override public void onClosed() { }
        @Override public void onError() { }
    }

    @Test
    public void repliesCarryTheirHeaderAndRefusedCommandsComeBackAsFailures() {
        ChatInitBean.MemberBean me = new ChatInitBean.MemberBean();
        me.id = "7";
        me.nickname = "小王";
        me.avatar = "";
        socket = WebSocketUtil.create(me);
        Recorder r = new Recorder();
        socket.connect("wss://www.chatserver.example/websocket", r);
        // Commands are sent only once the backend reports member 7 online.
        waitUntil(() -> StandInBackend.isOnline("7"));
        assertTrue(socket.isConnected());

        // The msg ids m1 to m4 come back in the replies. Status 2 is accepted, while status 9
        // comes back with ok false.
        socket.setWorkStatus("m1", 2);
        socket.setWorkStatus("m2", 9);
        // Receiving the same session twice: the first is accepted and the second refused.
        socket.receiveSession("5f0000000000000000000003", "103", "m3");
        socket.receiveSession("5f0000000000000000000003", "103", "m4");
        // All four replies are awaited, then compared in send order.
        waitUntil(() -> r.replies.size() == 4);
        assertEquals(Arrays.asList("true|m1|null|set_work_status", "false|m2|null|set_work_status",
                "true|m3|5f0000000000000000000003|receive_session", "false|m4|5f0000000000000000000003|receive_session"), r.replies);
        // Only the accepted status 2 is stored.
        assertEquals(2, store.customer().get("work_status").getAsInt());
        assertEquals("live", str(store.session("5f0000000000000000000003"), "list"));

        // a visitor's message is pushed, and its session becomes the chat session
        SpManager.clearChatSessionId();
        // The chat session id was cleared just above, so the id checked after this push can only
        // have come from it.
        visitor("101").sendText("在吗");
        waitUntil(() -> r.pushes.size() == 1);
        assertEquals("在吗", r.pushes.get(0).getMsgDesc());
        assertEquals("5f0000000000000000000001", SpManager.getChatSessionId());
    }

    @Test
    public void unreadCountsAreKeptPerMemberAndClearedForTheOpenConversation() {
        // IMManager.connect takes an activity, so a bare AppCompatActivity is built to host it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IMManager im = IMManager.getInstance();
        // -1 marks that the listener has not been called yet.
        AtomicInteger total = new AtomicInteger(-1);
        im.connect(host, "7", "小王");
        im.setUnReadChangeListener(total::set);
        waitUntil(() -> StandInBackend.isOnline("7"));

        // The totals are 2 + 1 = 3, reported at once through the listener.
        im.updateUnReadCounts(Arrays.asList(session("5f0000000000000000000001", "101", 2),
                session("5f0000000000000000000002", "102", 1)));
        assertEquals(3, total.get());
        visitor("101").sendText("第一条");
        // One new message from member 101 adds 1, giving 4.
        waitUntil(() -> total.get() == 4);

        im.setCurrentFromUser("101"); // its chat screen is open: its count goes
        // Opening member 101 drops its 2 + 1 + 1 = 3, leaving member 102's 1.
        assertEquals(1, total.get());
        // The message from 101 is not counted while its conversation is current, but 102's is, so
        // 1 + 1 = 2.
        visitors.get(0).sendText("第二条");
        visitor("102").sendText("第三条");
        waitUntil(() -> total.get() == 2);
        im.clearCurrentFromUser();
        assertFalse(im.getCurrentFromUser() != null);
    }

    /**
     * A conversation with only its id, member id and count set, enough for updateUnReadCounts.
     */
    private static ConversationList.Conversation session(String id, String memberId, int count) {
        ConversationList.Conversation c = new ConversationList.Conversation();
        c.setId(id);
        c.setMemberId(memberId);
        c.setCount(count);
        return c;
    }
}
