/*
 * Drives MessageListActivity and the screens it opens against the backend, with a Visitor
 * connection playing the customer. setUp resets the store, signs in and connects IMManager from a
 * plain host activity, waiting until the backend sees user 7 online. Each test then opens a
 * session with open(), acts through tagged views of the input bar and reads the list through
 * rows(). tearDown destroys both activities, releases IMManager and closes any visitor, so no
 * connection carries into the next test.
 */
package com.evtevia.shopassistant.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.module.chat.ChatAccessInfoActivity;
import com.evtevia.shopassistant.module.chat.IMManager;
import com.evtevia.shopassistant.module.chat.MessageListActivity;
import com.evtevia.shopassistant.module.chat.ScaleImageActivity;
import com.evtevia.shopassistant.utils.SpManager;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jiguang.imui.chatinput.ChatInputView;
import standin.StandInBackend;
import standin.Store;
import standin.Visitor;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.evtevia.shopassistant.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Store.str;

/** The chat screen: history, sending and receiving, goods from access info, images, restart. */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationTest {
    /**
     * Session ids as seeded in the store; each test opens one together with its member id.
     */
    private static final String S1 = "5f0000000000000000000001"; // 张三 (101), three messages
    private static final String S2 = "5f0000000000000000000002"; // 李四 (102), twelve messages
    private static final String S4 = "5f0000000000000000000004"; // 赵六 (104), ended

    private Store store;
    private ActivityController<AppCompatActivity> host;
    private ActivityController<MessageListActivity> chat;
    /**
     * Set only by tests that need the customer side; tearDown closes it when non-null.
     */
    private Visitor visitor;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
        // the desk connects the chat before any conversation opens
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        IMManager.getInstance().connect(host.get(), SpManager.getUid(), SpManager.getNickname());
        // "7" is the signed-in uid (stored messages carry it as from_user), so later sends find a
        // live connection.
        waitUntil(() -> StandInBackend.isOnline("7"));
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        host.pause().stop().destroy();
        IMManager.getInstance().release();
        if (visitor != null) visitor.close();
    }

    private MessageListActivity open(String sessionId, String memberId, String name, boolean ended) {
        // start() only records the intent under Robolectric, so the test takes it from the host
        // and builds the activity itself.
        MessageListActivity.start(host.get(), sessionId, memberId, name, ended);
        chat = Robolectric.buildActivity(MessageListActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
        return chat.get();
    }

    /** The rows shown top to bottom: "<" received, ">" sent with its status, cards as title and price. */
    private List<String> rows() {
        RecyclerView rv = chat.get().findViewById(R.id.msg_list);
        // Measuring and laying out at 720x6000 px binds the rows to child views with real tops;
        // 6000 px is tall enough for every row these tests load.
        rv.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        rv.layout(0, 0, 720, 6000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) views.add(rv.getChildAt(i));
        // Child order need not match screen order, so rows are sorted by their top; with the
        // reversed layout the newest message ends up last.
        views.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<String> out = new ArrayList<>();
        for (View row : views) {
            // A row with no avatar gets no prefix; among rows with one, a status view marks a sent
            // message.
            String s = row.findViewWithTag("avatar") == null ? "" : row.findViewWithTag("status") != null ? "> " : "< ";
            if (row.findViewWithTag("text") != null) s += tag(row, "text");
            else if (row.findViewWithTag("title") != null) s += tag(row, "title") + " " + tag(row, "price");
            else s += "[图片]";
            if (row.findViewWithTag("status") != null) s += " " + tag(row, "status");
            out.add(s);
        }
        return out;
    }

    /** The row at this adapter position (0 is the newest message). */
    private View row(int position) {
        // rows() is called for its measure-and-layout side effect, so the view holder exists
        // before it is looked up.
        rows();
        return ((RecyclerView) chat.get().findViewById(R.id.msg_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String last() {
        List<String> rows = rows();
        // Null for an empty list, otherwise the bottom row, which is the newest message.
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static String tag(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    private ChatInputView input() {
        return chat.get().findViewById(R.id.chat_input);
    }

    private void send(String text) {
        input().getInputView().setText(text);
        input().findViewWithTag("send").performClick();
    }

    private JsonObject lastStored(String sessionId) {
        List<JsonObject> list = store.messagesOf(sessionId);
        // The newest stored message of the session; this throws if the session has none.
        return list.get(list.size() - 1);
    }

    @Test
    public void opensHistorySendsTextAndShowsTheVisitorsReply() {
        visitor = Visitor.connect("101");
        MessageListActivity screen = open(S1, "101", "张三", false);
        // The screen lays out the message list and the whole input bar within the window.
        View list = screen.findViewById(R.id.msg_list), bar = input();
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        assertTrue(list.getHeight() > 0 && bar.getHeight() > 0);
        // The bar's bottom edge must lie within the decor view, not below the visible window.
        assertTrue(barAt[1] + bar.getHeight() <= screen.getWindow().getDecorView().getHeight());
        waitUntil(() -> rows().size() == 3);
        assertEquals(Arrays.asList("< 你好，在吗？", "> 在的，请问有什么可以帮您？ 已读", "< 手工曲奇饼干 ¥19.90"), rows());
        assertEquals("张三", ((TextView) chat.get().findViewById(R.id.txt_user_name)).getText().toString());

        send("你好");
        // Right after the click the row already shows the sending status and the input is empty,
        // before the server answers.
        assertEquals("> 你好 发送中", last());
        assertEquals("", input().getInputView().getText().toString());
        // The status changes to unread once the server accepts the message.
        waitUntil(() -> "> 你好 未读".equals(last()));
        JsonObject stored = lastStored(S1);
        assertEquals("你好", str(stored.getAsJsonObject("body"), "text"));
        assertEquals("7", str(stored, "from_user"));
        waitUntil(() -> visitor.texts().contains("你好"));

        visitor.sendText("有优惠吗");
        waitUntil(() -> "< 有优惠吗".equals(last()));
        // 3 from history, 1 sent and 1 received make 5 rows.
        assertEquals(5, rows().size());
        ((View) row(0).findViewWithTag("text").getParent()).performLongClick(); // the bubble
        // Long-pressing the bubble of row(0), the customer's reply, copies its text to the
        // clipboard.
        ClipboardManager clip = (ClipboardManager) chat.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("有优惠吗", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void accessInfoSendsTheGoodsCardIntoTheChat() {
        // the visitor's goods page gives the price as price1.price2 only
        store.session(S1).getAsJsonObject("from_data").remove("price");
        // The visitor connects after the price field is removed, so the info screen only sees the
        // split price fields.
        visitor = Visitor.connect("101");
        open(S1, "101", "张三", false);
        waitUntil(() -> rows().size() == 3);
        chat.get().findViewById(R.id.txt_access).performClick();
        // The info screen's intent is taken from the chat and its activity built by hand, as in
        // open().
        Intent started = shadowOf(chat.get()).getNextStartedActivity();
        ActivityController<ChatAccessInfoActivity> info = Robolectric.buildActivity(ChatAccessInfoActivity.class, started).setup();
        Activity a = info.get();
        // Waits until the goods block is shown and the member level has been filled in.
        waitUntil(() -> a.findViewById(R.id.rel_goods).isShown()
                && ((TextView) a.findViewById(R.id.txt_user_level)).length() > 0);
        assertEquals("商品详情页", ((TextView) a.findViewById(R.id.txtSource)).getText().toString());
        assertEquals("手工曲奇饼干", ((TextView) a.findViewById(R.id.txt_goods_title)).getText().toString());
        assertEquals("19.90", ((TextView) a.findViewById(R.id.txt_goods_price)).getText().toString());
        assertEquals("张三  13900000101", ((TextView) a.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("金卡会员", ((TextView) a.findViewById(R.id.txt_user_level)).getText().toString());

        a.findViewById(R.id.txt_send_goods).performClick();
        assertTrue(a.isFinishing());
        // The finished screen's result code and intent are delivered to the chat by hand, which
        // then sends the goods card.
        shadowOf(chat.get()).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        info.destroy();
        // The card appears at once with the sending status, before any server answer.
        assertEquals("> 手工曲奇饼干 ¥19.90 发送中", last());
        waitUntil(() -> "> 手工曲奇饼干 ¥19.90 未读".equals(last()));
        assertEquals("手工曲奇饼干", str(lastStored(S1).getAsJsonObject("body").getAsJsonObject("goods"), "title"));
        // The customer side must receive a push whose msg_type is goods.
        waitUntil(() -> visitor.pushes.stream().anyMatch(p -> "goods".equals(str(p, "msg_type"))));
    }

    @Test
    public void typingAndCouponsShowOnTheScreen() {
        visitor = Visitor.connect("101");
        open(S1, "101", "张三", false);
        TextView title = chat.get().findViewById(R.id.txt_user_name);
        // The typing command swaps the title for the typing hint; untyping restores the member's
        // name.
        visitor.command("typing");
        waitUntil(() -> "对方正在输入...".equals(title.getText().toString()));
        visitor.command("untyping");
        waitUntil(() -> "张三".equals(title.getText().toString()));
        // Releasing the connection must show the warning bar, and reconnecting must hide it.
        IMManager.getInstance().release(); // the chat connection closes
        waitUntil(() -> chat.get().findViewById(R.id.tv_warning).isShown());
        assertEquals("服务器开小差了", ((TextView) chat.get().findViewById(R.id.tv_warning)).getText().toString());
        IMManager.getInstance().connect(host.get(), SpManager.getUid(), SpManager.getNickname()); // connected again
        waitUntil(() -> !chat.get().findViewById(R.id.tv_warning).isShown());

        input().findViewWithTag("extension").performClick();
        // The coupon extension opens a popup window; its list is laid out by hand the same way
        // rows() does.
        input().findViewWithTag("ext_coupon").performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> app.getLatestPopupWindow() != null);
        RecyclerView list = app.getLatestPopupWindow().getContentView().findViewById(R.id.rv_list);
        list.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        list.layout(0, 0, 720, 2000);
        // The store seeds three coupons for this screen.
        assertEquals(3, list.getChildCount());
        assertEquals("满100减10元", ((TextView) list.getChildAt(0).findViewById(R.id.txt_coupon_title)).getText().toString());
    }

    @Test
    public void holdToTalkShowsItsHintsAndAddsTheVoiceMessage() {
        open(S1, "101", "张三", false);
        waitUntil(() -> rows().size() == 3);
        // The voice key switches the bar to hold-to-talk, whose button is tagged "hold".
        input().findViewWithTag("voice").performClick();
        View hold = input().findViewWithTag("hold");
        View card = chat.get().findViewById(R.id.voice_touch_view);
        TextView hint = chat.get().findViewById(R.id.tv_voice_prompt);
        // A press at y=10 lies inside the button; moving to y=-500 is far above it, which changes
        // the hint, and releasing there cancels and hides the card.
        touch(hold, MotionEvent.ACTION_DOWN, 10);
        assertTrue(card.isShown());
        assertEquals("手指上滑  取消发送", hint.getText().toString());
        touch(hold, MotionEvent.ACTION_MOVE, -500);
        assertEquals("手指松开  取消发送", hint.getText().toString());
        touch(hold, MotionEvent.ACTION_UP, -500);
        assertFalse(card.isShown());

        // Down then up with no clock advance counts as too short, so no row is added.
        touch(hold, MotionEvent.ACTION_DOWN, 10);
        touch(hold, MotionEvent.ACTION_UP, 10);
        assertEquals("说话时间太短", hint.getText().toString());
        waitUntil(() -> !card.isShown());
        assertEquals(3, rows().size());

        touch(hold, MotionEvent.ACTION_DOWN, 10);
        // Advancing the main looper's clock 2 s makes the recording 2 s long, so the new row reads
        // 2".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(hold, MotionEvent.ACTION_UP, 10);
        assertEquals("> ▶ 2\" ", last());
    }

    private static void touch(View v, int action, float y) {
        // Every event uses downTime and eventTime 0 and x=10; only the action and y change.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void emptyInputSendsNothing() {
        open(S1, "101", "张三", false);
        waitUntil(() -> rows().size() == 3);
        // Empty text must add neither a row nor a stored message.
        send("");
        assertEquals(3, rows().size());
        assertEquals(3, store.messagesOf(S1).size());
    }

    @Test
    public void sendInAnEndedSessionFailsAndRestartCreatesTheSession() {
        // ended=true opens the session in its ended state, with the end-status bar shown.
        open(S4, "104", "赵六", true);
        waitUntil(() -> rows().size() == 2);
        assertTrue(chat.get().findViewById(R.id.lin_end_status).isShown());
        send("还在吗");
        // Sending in an ended session marks the row failed and stores nothing: the count stays at
        // 2.
        waitUntil(() -> "> 还在吗 发送失败".equals(last()));
        assertEquals(2, store.messagesOf(S4).size());

        // Restarting needs the confirm dialog's positive button; afterwards the bar hides and the
        // session's list field in the store reads "live".
        chat.get().findViewById(R.id.txt_start_conversation).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !chat.get().findViewById(R.id.lin_end_status).isShown());
        assertEquals("live", str(store.session(S4), "list"));
        send("您好，我们继续");
        waitUntil(() -> "> 您好，我们继续 未读".equals(last()));
    }

    @Test
    public void pullToRefreshLoadsTheOlderPage() throws Exception {
        open(S2, "102", "李四", false);
        // The first page shows 10 of the 12 seeded messages; the top row is the third, so the two
        // oldest wait for the next page.
        waitUntil(() -> rows().size() == 10);
        assertEquals("< 第3条：黑色呢", rows().get(0));
        SwipeRefreshLayout ptr = chat.get().findViewById(R.id.ptr_layout);
        // SwipeRefreshLayout's listener is private, so it is read by reflection and onRefresh is
        // called directly instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(ptr)).onRefresh();
        // Both checks are needed: the rows grow to 12 and the refreshing indicator is cleared.
        waitUntil(() -> rows().size() == 12 && !ptr.isRefreshing());
        assertEquals(Arrays.asList("< 第1条：T恤有XL吗", "> 第2条：有的 已读"), rows().subList(0, 2));
    }

    @Test
    public void pickedImageShowsUploadsAndIsSent() throws Exception {
        open(S1, "101", "张三", false);
        waitUntil(() -> rows().size() == 3);
        input().findViewWithTag("extension").performClick();
        input().findViewWithTag("ext_pic").performClick();
        Intent picker = shadowOf(chat.get()).getNextStartedActivity();
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The first four bytes of the PNG signature; the file only has to exist with some
            // content to be uploaded.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setCompressPath(png.getPath());
        // PictureSelector's own helper builds the result, so the screen reads it the way it reads
        // a real pick.
        shadowOf(chat.get()).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertEquals("> [图片] ", last()); // shown at once; its status is set only by the reply
        waitUntil(() -> "> [图片] 未读".equals(last()));
        JsonObject stored = lastStored(S1);
        assertEquals("image", str(stored, "msg_type"));
        String path = str(stored.getAsJsonObject("body"), "image");
        // The upload lands under images/1/ and the stored message points at the very key the store
        // saved.
        assertTrue(path, path.startsWith("images/1/"));
        assertTrue(store.uploads.containsKey(path));
        ((View) row(0).findViewWithTag("image").getParent()).performClick();
        // Tapping the image bubble opens ScaleImageActivity.
        assertEquals(ScaleImageActivity.class.getName(),
                shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());

        assertTrue(png.delete()); // a picked image that can no longer be uploaded is marked failed
        Thread.sleep(850); // the picker ignores a second open within 800 ms
        input().findViewWithTag("ext_pic").performClick();
        shadowOf(chat.get()).receiveResult(shadowOf(chat.get()).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The second pick reuses the deleted file, so the row ends up failed instead of unread.
        waitUntil(() -> "> [图片] 发送失败".equals(last()));
    }
}
