package com.evtevia.shopassistant.module.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jiguang.imui.chatinput.emoji.DefEmoticons;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;

import com.evtevia.shopassistant.InitApp;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.bean.chat.ChatInitBean;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.OnlineChannelBean;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.evtevia.shopassistant.event.chat.OnlineChannelsGetEvent;
import com.evtevia.shopassistant.websocket.ChatInterface;
import com.evtevia.shopassistant.websocket.WebSocketUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class IMManager {
    private static IMManager instance;

    private WebSocketUtil webSocket;
    private boolean connected;

    public boolean isConnected() {
        if(webSocket == null){
            return false;
        }
        return webSocket.isConnected();
    }

    interface ConnectStatusListener {
        void onDisconnected();

        void onConnected();
    }

    interface OnReceiveListener {
        void onMessage(MessageListBean.ChatBean chat);
    }


    interface SendMsgCallback {
        void onSendResult(boolean success,String msgId, String sessionId,String msgType, MessageListBean.ChatBean chatBean);
    }

    public interface UnReadChangeListener {
        void onChange(int total);
    }

    private List<OnReceiveListener> receiveListeners = new ArrayList<>();
    private List<ConnectStatusListener> connectStatusListeners = new ArrayList<>();
    private List<SendMsgCallback> sendMsgCallbacks = new ArrayList<>();
    private UnReadChangeListener unReadChangeListener;
    private Map<String,Integer> unReadCounts = new HashMap<>();
    private ChatInitBean.MemberBean member;
    private String currentFromUser;


    private IMManager() {
        initEmojiCache();
    }

    public static IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    private void initEmojiCache(){
        SharedPreferences sharedPreferences = InitApp.appContext.getSharedPreferences("emoji", Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        if(all != null && all.size() > 0){
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (EmojiBean emoji : DefEmoticons.sEmojiArray){
            editor.putInt(emoji.emoji, emoji.icon);
        }
        editor.apply();
    }

    private String userId;

    public void connect(Context context, String userId, String nickname) {
        this.userId = userId;
        member = new ChatInitBean.MemberBean();
        member.avatar = "";
        member.nickname = nickname;
        member.id = userId;
        webSocket = WebSocketUtil.create(member);
        webSocket.connect("wss://www.chatserver.example/websocket", new ChatInterface() {
            @Override
            public void onReply(boolean success,String msgId, String sessionId, String msgType,MessageListBean.ChatBean data) {
                ((Activity) context).runOnUiThread(()->{
                    dispatchReply(success,msgId, sessionId,msgType, data);
                });
            }

            private void dispatchReply(boolean success,String msgId, String sessionId,String msgType,MessageListBean.ChatBean data) {
                for (SendMsgCallback sendMsgCallback : sendMsgCallbacks) {
                    sendMsgCallback.onSendResult(success, msgId,sessionId,msgType,data);
                }
            }

            @Override
            @SuppressLint("CheckResult")
            public void onConnected() {
                ((Activity) context).runOnUiThread(()->{
                    dispatchConnected();
                });
                startKeepAlive();
            }

            private void dispatchDisconnected() {
                if(connected) {
                    connected = false;
                    for (ConnectStatusListener connectStatusListener : connectStatusListeners) {
                        connectStatusListener.onDisconnected();
                    }
                }
            }

            @Override
            public void onError() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected = false;
                        for (ConnectStatusListener connectStatusListener : connectStatusListeners) {
                            connectStatusListener.onDisconnected();
                        }
                    }
                });
            }

            @Override
            public void onClosed() {
                ((Activity) context).runOnUiThread(()->{
                    dispatchDisconnected();
                });
            }

            private void dispatchConnected() {
                connected = true;
                for (ConnectStatusListener connectStatusListener : connectStatusListeners) {
                    connectStatusListener.onConnected();
                }
            }

            @Override
            public void onMessage(MessageListBean.ChatBean data) {
                ((Activity) context).runOnUiThread(()->{
                    dispatchMessage(data);
                    // counted on the UI thread, where the session list also writes the counts
                    if ("message".equals(data.uri_type)) {
                        if(!String.valueOf(data.from_user).equals(currentFromUser)) {
                            int unReadCount = 0;
                            String key = String.valueOf(data.from_user);
                            if (unReadCounts.containsKey(key)) {
                                unReadCount = unReadCounts.get(key);
                            }
                            unReadCount++;
                            unReadCounts.put(key,unReadCount);
                            // 通知消息未读数量
                            notifyUnReadCount();
                        }
                    }
                });
            }

            private void dispatchMessage(MessageListBean.ChatBean data) {
                for (OnReceiveListener receiveListener : receiveListeners) {
                    receiveListener.onMessage(data);
                }
            }
        });
    }

    private Disposable keepAliveDisposable;
    private void startKeepAlive() {
        stopKeepAlive();
        keepAliveDisposable = Flowable.interval(30, 30, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    sendPing(i);
                });
    }

    private void stopKeepAlive() {
        if(keepAliveDisposable != null && !keepAliveDisposable.isDisposed()){
            keepAliveDisposable.dispose();
        }
    }

    private void sendPing(Long i) throws Exception {
        webSocket.sendHeartbeat();
    }

    // 发送普通消息
    public void sendMessage(String sessionId, String toUserId, String msgId,String content) {
        webSocket.sendText(sessionId, msgId, content, toUserId, null);
    }

    // 已读
    public void setRead(String sessionId, String msgId, String toUserId) {
        webSocket.setRead(sessionId,toUserId,msgId);
    }

    public void sendStatus(String msgId, int onlineState) {
        webSocket.setWorkStatus(msgId,onlineState);
    }

    // 转接客服
    public void createSession(String sessionId, String toUserId, int type,String msgId) {
        webSocket.createSession(sessionId,toUserId,type,msgId);
    }

    public void receiveSession(String sessionId, String memberId) {
        webSocket.receiveSession(sessionId, memberId, String.valueOf(UUID.randomUUID().getLeastSignificantBits()));
    }

    // 获取客服被接入会话数量
    public void getQueueSessionsCount(String msgId) {
        webSocket.getQueueSessionsCount(msgId);
    }

    private Disposable heartbeatDisposable;
    public void startHeartbeat() {
        if(heartbeatDisposable != null && !heartbeatDisposable.isDisposed()){
            heartbeatDisposable.dispose();
        }
        heartbeatDisposable = Flowable.interval(3, 3, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .subscribe(i -> {
                    sendHeartbeat(i);
                });
    }

    private void sendHeartbeat(Long i) throws Exception {
        webSocket.getNewOrderCount(String.valueOf(System.currentTimeMillis()));
    }

    public void stopHeartbeat(){
        if(heartbeatDisposable != null && !heartbeatDisposable.isDisposed()){
            heartbeatDisposable.dispose();
        }
    }

    public void stopAckTimer() {
        if(ackDisposable != null && !ackDisposable.isDisposed()){
            ackDisposable.dispose();
        }
    }

    private Disposable onlineChannelsDisposable;
    public void startOnlinePolling() {
        if(onlineChannelsDisposable != null && !onlineChannelsDisposable.isDisposed()){
            onlineChannelsDisposable.dispose();
        }
        onlineChannelsDisposable = Flowable.interval(0, 3, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .subscribe(i ->{
                    fetchOnlineChannels(i);
                });
    }

    private void fetchOnlineChannels(Long i) throws Exception {
        ChatServiceApi.getOnlineChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<OnlineChannelBean>() {
                    @Override
                    public void onSuccess(OnlineChannelBean channels) {
                        EventBus.getDefault().post(new OnlineChannelsGetEvent(channels));
                    }});
    }

    public void stopOnlinePolling(){
        if(onlineChannelsDisposable != null && !onlineChannelsDisposable.isDisposed()){
            onlineChannelsDisposable.dispose();
        }
    }


    // 发送图片
    public void sendImage(String sessionId, String toUserId, String msgId,String url) {
        webSocket.sendImage(sessionId, msgId, toUserId,url);
    }

    // 商品卡片
    public void sendGoods(String sessionId, String toUserId, String msgId,ChatInitBean.FromDataBean goods) {
        webSocket.sendGoods(sessionId,msgId,toUserId,goods);
    }

    // 添加消息监听
    public void addReceiveListener(OnReceiveListener listener) {
        receiveListeners.add(listener);
    }

    // 添加连接状态监听
    public void addConnectStatusListener(ConnectStatusListener listener) {
        connectStatusListeners.add(listener);
    }

    // 添加发送信息回调
    public void addSendMsgCallback(SendMsgCallback sendMsgCallback) {
        sendMsgCallbacks.add(sendMsgCallback);
    }

    public void setCurrentFromUser(String fromUser) {
        this.currentFromUser = fromUser;
        unReadCounts.remove(currentFromUser);
        notifyUnReadCount();
    }

    public String getCurrentFromUser(){
        return currentFromUser;
    }

    public void clearCurrentFromUser() {
        if(!TextUtils.isEmpty(currentFromUser)){
            currentFromUser = null;
        }
    }


    public void removeReceiveListener(OnReceiveListener listener) {
        receiveListeners.remove(listener);
    }


    public void removeSendMsgCallback(SendMsgCallback sendMsgCallback) {
        sendMsgCallbacks.remove(sendMsgCallback);
    }

    public void removeConnectStatusListener(ConnectStatusListener listener) {
        connectStatusListeners.remove(listener);
    }
    private Disposable ackDisposable;

    public ChatInitBean.MemberBean getMember(){
        return member;
    }

    public void updateUnReadCounts(List<ConversationList.Conversation> sessions) {
        for (ConversationList.Conversation session : sessions) {
            unReadCounts.put(session.getMemberId(),session.getCount());
        }
        notifyUnReadCount();
    }

    private void notifyUnReadCount(){
        int total = 0;
        for (Map.Entry<String, Integer> entry : unReadCounts.entrySet()) {
            System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());
            total += entry.getValue();
        }
        if(unReadChangeListener != null) {
            unReadChangeListener.onChange(total);
        }
    }

    public void release(){
        stopAckTimer();
        stopOnlinePolling();
        stopHeartbeat();
        stopKeepAlive();
        cleanup();
        if(webSocket == null)
            return;
        webSocket.close();
    }

    private void cleanup() {
    }

    public void setUnReadChangeListener(UnReadChangeListener unReadChangeListener) {
        this.unReadChangeListener = unReadChangeListener;
    }
}
