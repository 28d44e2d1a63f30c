/*
 * Gathers the chat screen's child views behind one object, so callers reach the title, the
 * pull-to-refresh layout, the message RecyclerView and the input bar without looking them up.
 * init() must run once the children exist and before anything else: the setters dereference the
 * fields it fills, and the getters return them, so before init() the setters throw and the getters
 * give null. Listener setters hand the listener straight to the list or to the input bar.
 */
package com.evtevia.shopassistant.weight.chat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnExtensionListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.evtevia.shopassistant.R;

/**
 * The chat screen's body (layout activity_chat): title, message list under pull-to-refresh and the
 * input bar. init() finds them; the list shows the newest message at the bottom.
 */
public class ChatView extends LinearLayout {

    private TextView titleView;
    private SwipeRefreshLayout ptrLayout;
    private RecyclerView messageListView;
    private ChatInputView chatInputView;

    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        titleView = findViewById(R.id.txt_user_name);
        ptrLayout = findViewById(R.id.ptr_layout);
        messageListView = findViewById(R.id.msg_list);
        chatInputView = findViewById(R.id.chat_input);
        // Passing true for reverseLayout places adapter position 0 at the bottom edge, so the
        // adapter has to keep its newest message at index 0 for it to appear last.
        messageListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setAdapter(MsgListAdapter<?> adapter) {
        // The adapter gets the very layout manager this list uses, so its own scrolling calls act
        // on this list; that is why setAdapter also needs init() first.
        adapter.setLayoutManager(messageListView.getLayoutManager());
        messageListView.setAdapter(adapter);
    }

    /** Touches on the message list reach the listener. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is set on the RecyclerView, not on this layout, so touches on the title or
        // the input bar never reach it.
        messageListView.setOnTouchListener(listener);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        chatInputView.setMenuClickListener(listener);
    }

    public void setOnExtensionClickListener(OnExtensionListener listener) {
        chatInputView.setOnExtensionClickListener(listener);
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        chatInputView.setRecordVoiceListener(listener);
    }

    public void setRecordVoiceFile(String dir, String name) {
        chatInputView.setRecordVoiceFile(dir, name);
    }

    public ChatInputView getChatInputView() {
        return chatInputView;
    }

    public View getSelectAlbumBtn() {
        return chatInputView.getSelectAlbumBtn();
    }

    public SwipeRefreshLayout getPtrLayout() {
        return ptrLayout;
    }

    public RecyclerView getMessageListView() {
        return messageListView;
    }
}
