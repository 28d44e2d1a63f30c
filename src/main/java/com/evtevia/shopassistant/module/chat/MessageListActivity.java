/*
 * Runs one chat session with a single target user. History is fetched in pages from ChatServiceApi
 * and shown through a MsgListAdapter. Outgoing text, image and goods messages are sent through
 * IMManager. The activity registers itself with IMManager for incoming messages, send results and
 * connection changes, and removes those registrations in onDestroy. Each outgoing message is
 * inserted with SEND_GOING status and later matched by msgId in onSendResult. setupAdapter must
 * run before loadHistory and before registerIMListeners, because their callbacks use mAdapter; the
 * proximity sensor, wake lock and headset receiver decide whether voice playback goes to the
 * speaker or the earpiece.
 */
package com.evtevia.shopassistant.module.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnExtensionListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.ViewHolderController;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.easy.module.net.listener.OnUploadListener;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.MemberServiceApi;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.UploadFileBean;
import com.evtevia.shopassistant.bean.chat.ChatInitBean;
import com.evtevia.shopassistant.bean.chat.DefaultUser;
import com.evtevia.shopassistant.bean.chat.EvaluateBean;
import com.evtevia.shopassistant.bean.chat.ItemDetailBean;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.MyMessage;
import com.evtevia.shopassistant.bean.chat.OrderDetailEntity;
import com.evtevia.shopassistant.bean.chat.PromptBean;
import com.evtevia.shopassistant.bean.chat.TimeBean;
import com.evtevia.shopassistant.bean.member.CouponCanAddListBean;
import com.evtevia.shopassistant.utils.CommentUtils;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.utils.UIUtils;
import com.evtevia.shopassistant.websocket.WebSocketUtil;
import com.evtevia.shopassistant.weight.chat.ChatView;
import com.evtevia.shopassistant.weight.imageselect.GlideEngine;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the sensor listener, the chat-area touch listener, all three IMManager callback roles
 * and the EasyPermissions callback, so onDestroy has to undo each registration made in initView.
 */
public class MessageListActivity extends BaseActivity implements SensorEventListener, View.OnTouchListener,
        IMManager.ConnectStatusListener, IMManager.OnReceiveListener, IMManager.SendMsgCallback, EasyPermissions
                .PermissionCallbacks {

    /**
     * Created from member in initView and closed in onDestroy; nothing else in this class reads
     * it.
     */
    private WebSocketUtil webSocket;
    private InputMethodManager inputMethodManager;
    private Window window;

    /**
     * New messages go in with addToStart, and scrollToLatest scrolls to position 0, so index 0
     * holds the newest message and older history is appended toward the end.
     */
    private MsgListAdapter<MyMessage> mAdapter;
    /**
     * Holds only the most recently loaded history page, not the whole conversation.
     */
    private List<MyMessage> mData;
    /**
     * True until the first successful history load, so only that load jumps the list to its end;
     * later pull-to-refresh pages keep the scroll position.
     */
    private boolean needScrollToEnd = true;
    /**
     * Identity of the local side, used to build the DefaultUser of every outgoing message;
     * initView overwrites its avatar with the stored customer avatar URL.
     */
    private ChatInitBean.MemberBean member;
    /**
     * imagePaths and imageMsgIds are appended together for each picked image, so equal indexes
     * pair a local path with its message id.
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageMsgIds = new ArrayList<>();
    private String sessionId;
    private String targetId;
    /**
     * Paging cursor for loadHistory: null asks for the first page, and after each non-empty page
     * it holds that page's last_id; onRefresh treats an empty value as "no more history".
     */
    private String lastMessageId = null;
    /**
     * Set only when the launching intent has "from" equal to "goods"; it picks SEND_GOODS over
     * SEND_ORDER for cards sent from the adapter's send button.
     */
    private boolean fromGoods;

    private HeadsetDetectReceiver headsetReceiver;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock wakeLock;

    private ChatView mChatView;
    @BindView(R.id.title_container)
    RelativeLayout rlTitle;
    private TextView tvWarning;
    private TextView tvConnect;
    @BindView(R.id.txt_user_name)
    TextView txtUserName;
    private String targetName;
    private ChatInputView chatInputView;
    /**
     * The 1-second timer started by onTimeLimit to hide the voice overlay; onTouchDown disposes it
     * so a stale timer cannot hide the overlay of a new press.
     */
    private Disposable timeTickDisposable;

    @BindView(R.id.txt_access)
    TextView txtAccessInfo;
    @BindView(R.id.iv_volume)
    ImageView ivVolume;
    @BindView(R.id.iv_voice_prompt)
    ImageView ivVoicePrompt;
    @BindView(R.id.tv_voice_prompt)
    TextView tvVoicePrompt;
    @BindView(R.id.voice_touch_view)
    CardView voiceTouchView;
    @BindView(R.id.txt_start_conversation)
    TextView txtStartConversation;
    @BindView(R.id.lin_end_status)
    LinearLayout linStartConversation;

    private final int firstState = 1;
    private final int secondState = 2;
    private final int thirdState = 3;

    private boolean recording = false;
    /**
     * Indexed directly by the level from onVoiceLevel, so with five entries the level has to fall
     * in 0 to 4.
     */
    private int volumeIcons[] = {R.mipmap.voice_r_one, R.mipmap.voice_r_two,
            R.mipmap.voice_r_three, R.mipmap.voice_r_four, R.mipmap.voice_r_five};

    /**
     * True between onResume and onPause; sendReadReceipt only reports reads while it is set.
     */
    private boolean visible = true;

    /**
     * Packs the extras that initView reads back under the same keys; "from" is not set here, so a
     * chat opened through this method has fromGoods false.
     */
    public static void start(Context context, String sessionId, String targetId, String targetName, boolean isSessionEnd) {
        Intent intent = new Intent(context, MessageListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        bundle.putString("targetId", targetId);
        bundle.putString("targetName", targetName);
        bundle.putBoolean("isEnd", isSessionEnd);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initData() throws NullPointerException {
    }

    /**
     * Order matters: member and ids are read first, the adapter is built before loadHistory and
     * before the IM listeners that touch mAdapter are registered.
     */
    @Override
    protected void initView() {
        statusBar.statusBarDarkFont(true).titleBar(rlTitle).init();

        //判断会话是否结束、是否显示新建会话
        boolean isSessionEnd = getIntent().getBooleanExtra("isEnd", false);
        // A finished session shows the bar whose button opens the restart dialog; a create_session
        // command or send result hides it again.
        if (isSessionEnd) {
            linStartConversation.setVisibility(View.VISIBLE);
        } else {
            linStartConversation.setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            fromGoods = "goods".equals(getIntent().getStringExtra("from"));
        }

        // The avatar is replaced before any DefaultUser is built from member, so every outgoing
        // bubble shows the stored customer avatar URL.
        member = IMManager.getInstance().getMember();
        member.avatar = SpManager.getChatCustomerAvatarUrl();
        sessionId = getIntent().getStringExtra("sessionId");
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        // Marks this target as the open conversation; onDestroy clears it with
        // clearCurrentFromUser.
        IMManager.getInstance().setCurrentFromUser(targetId);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        window = this.getWindow();
        // Sets up the proximity sensor and wake lock that onSensorChanged uses to switch voice
        // playback between speaker and earpiece.
        initWakeLockAndSensor();

        mChatView = (ChatView) findViewById(R.id.chat_view);
        tvWarning = (TextView) findViewById(R.id.tv_warning);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        chatInputView = (ChatInputView) findViewById(R.id.chat_input);
        mChatView.init();


        mChatView.setTitle(targetName);
        txtUserName.setText(targetName);
        // The bottom menu and the hold-to-talk button are hidden at start.
        chatInputView.setShowBottomMenu(false);
        chatInputView.hideVoiceHold();
        webSocket = WebSocketUtil.create(member);

        // Must come before loadHistory, whose success callback adds the loaded messages to
        // mAdapter.
        setupAdapter();
        loadHistory();

        // Unregistered in onDestroy; its plug state feeds setAudioPlayByEarPhone.
        headsetReceiver = new HeadsetDetectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);

        txtAccessInfo.setOnClickListener(this::onAccessInfoClick);
        mChatView.setOnTouchListener(this);
        mChatView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(CharSequence input) {
                // Returning false for empty input tells the input view nothing was sent.
                if (input.length() == 0) {
                    return false;
                }
                // The message is shown as SEND_GOING before sending; its msgId is what
                // onSendResult later uses to find it and set success or failure.
                MyMessage message = new MyMessage(input.toString(), IMessage.MessageType.SEND_TEXT.ordinal());
                message.setUserInfo(new DefaultUser(member.id, member.nickname, member.avatar));
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                mAdapter.addToStart(message, true);
                IMManager.getInstance().sendMessage(sessionId, targetId, message.getMsgId(), input.toString());
                return true;
            }

            @Override
            public boolean switchToMicrophoneMode() {
                return true;
            }

            @Override
            public boolean switchToGalleryMode() {
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                return true;
            }

            @Override
            public boolean switchToEmojiMode() {
                // Opening the emoji panel or the extension panel shrinks the list, so both scroll
                // back to the newest message.
                scrollToLatest();
                return true;
            }

            @Override
            public boolean switchToExtension() {
                scrollToLatest();
                return true;
            }

            @Override
            public void onSendFiles(List<FileItem> list) {
            }

            @Override
            public void selectImg() {
                // The menu's image button and the extension panel's picture entry both lead to the
                // same single-image picker.
                openPictureSelector();
            }

        });
        mChatView.setOnExtensionClickListener(new OnExtensionListener() {
            @Override
            public void selectPic() {
                openPictureSelector();
            }

            @Override
            public void showCoupon() {
                // Loads the coupon list first and shows the popup only when the request succeeds.
                showCouponPop();
            }

            @Override
            public void showQrCode() {
            }

            @Override
            public void quickReply() {
            }

            @Override
            public void transfer() {
            }

            @Override
            public void stop() {
            }
        });
        mChatView.setRecordVoiceListener(new RecordVoiceListener() {
            @Override
            public void onStartRecord() {
                // Recordings go in a "voice" folder at the root of external storage, created on
                // first use.
                String filePath = Environment.getExternalStorageDirectory()
                        .getPath() + "/voice";
                File file = new File(filePath);
                if (!file.exists()) {
                    //创建filePath
                    file.mkdirs();
                }

                // The file is named from the current time in "yyyy-MM-dd-HHmmss", on the 24-hour
                // clock, so a morning and an evening recording get different names.
                mChatView.setRecordVoiceFile(file.getPath(), DateFormat.format("yyyy-MM-dd-HHmmss",
                        Calendar.getInstance(Locale.CHINA)) + "");
                Log.e("qqqqqqq", "开始录音");
            }


            @Override
            public void onFinishRecord(File voiceFile, int duration) {
                // Builds an outgoing voice bubble from the finished file and its duration, stamped
                // with the current "HH:mm" time, and puts it at the newest position.
                MyMessage sendVoiceMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
                sendVoiceMessage.setUserInfo(new DefaultUser(member.id, member.nickname, member.avatar));
                sendVoiceMessage.setMediaFilePath(voiceFile.getPath());
                sendVoiceMessage.setDuration(duration);
                sendVoiceMessage.setTimeString(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                mAdapter.addToStart(sendVoiceMessage, true);

            }

            @Override
            public void onCancelRecord() {

            }

            @Override
            public void onPreviewCancel() {
                Log.e("qqqqqqq", "取消");
                // Sliding the finger up into the cancel zone turns the overlay red with the
                // release-to-cancel prompt.
                showVoiceReleaseHint();

            }

            @Override
            public void onPreviewSend() {
                // Sliding back out of the cancel zone restores the normal recording prompt.
                showVoiceHoldHint();

            }

            @Override
            public void onComplete() {
                Log.e("qqqqqqq", "松开按键");
                voiceTouchView.setVisibility(View.GONE);

            }

            @SuppressLint("CheckResult")
            @Override
            public void onTimeLimit() {
                // The overlay stays visible with the too-short prompt and is hidden by the timer
                // below one second later.
                voiceTouchView.setVisibility(View.VISIBLE);
                showVoiceTooShortHint();
                timeTickDisposable = Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(l -> {
                            voiceTouchView.setVisibility(View.GONE);
                        });
            }

            @Override
            public void onTouchDown() {
                // A pending hide from an earlier too-short recording would otherwise hide the
                // overlay of this new press.
                if (timeTickDisposable != null) {
                    timeTickDisposable.dispose();
                }
                showVoiceHoldHint();
                voiceTouchView.setVisibility(View.VISIBLE);
                Log.e("qqqqqqq", "按下按键");
            }

            @Override
            public void onVoiceLevel(int level) {
                Log.i("测试录音监听   ", "db:" + level);
                // The level picks one of the five volume icons.
                ivVolume.setImageResource(volumeIcons[level]);
            }


        });
        // Touching the text field scrolls to the newest message; returning false from onInputTouch
        // lets the field still take focus and open the keyboard.
        mChatView.getChatInputView().getInputView()
                .setOnTouchListener(this::onInputTouch);
        mChatView.getSelectAlbumBtn()
                .setOnClickListener(MessageListActivity::onSelectAlbum);

        // Called only after setupAdapter, because onMessage and onSendResult read mAdapter.
        registerIMListeners();

        // Any keyboard height above zero means the keyboard opened, and the list scrolls to its
        // end so the last message stays in view.
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // 软件盘弹起后所占高度
                if (height > 0) {
                    if (mAdapter != null) {
                        mAdapter.scrollToEnd();
                    }
                }
            }
        });

        // The restart button on the end-of-session bar opens the dialog that creates a new
        // session.
        txtStartConversation.setOnClickListener(this::showRestartDialog);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }

    private void onAccessInfoClick(View view) {
        ChatAccessInfoActivity.start(this, targetId, sessionId);
    }

    private boolean onInputTouch(View view, MotionEvent motionEvent) {
        scrollToLatest();
        return false;
    }

    /**
     * On confirm, the chosen type is sent with a message id made from the low 64 bits of a random
     * UUID written in decimal, which may carry a minus sign.
     */
    private void showRestartDialog(View view) {
        ReStartConversationDialog dialog = new ReStartConversationDialog(this);
        dialog.show(new ReStartConversationDialog.ReStartConversationDialogListener() {
            @Override
            public void onConfirm(int type) {
                restartSession(type, String.valueOf(UUID.randomUUID().getLeastSignificantBits()));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Normal recording look: translucent black card, microphone icon, volume icon visible,
     * slide-up-to-cancel text.
     */
    private void showVoiceHoldHint() {
        voiceTouchView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        voiceTouchView.setAlpha(0.4f);
        ivVoicePrompt.setImageResource(R.mipmap.icon_voice_tips_voice);
        ivVolume.setVisibility(View.VISIBLE);
        tvVoicePrompt.setText("手指上滑  取消发送");
    }

    /**
     * Cancel look: opaque red card, back icon, volume icon hidden, release-to-cancel text.
     */
    private void showVoiceReleaseHint() {
        voiceTouchView.setCardBackgroundColor(Color.parseColor("#FF7D77"));
        voiceTouchView.setAlpha(1);
        ivVoicePrompt.setImageResource(R.mipmap.icon_voice_tips_back);
        ivVolume.setVisibility(View.GONE);
        tvVoicePrompt.setText("手指松开  取消发送");
    }

    /**
     * Too-short look: translucent black card, tips icon, volume icon hidden.
     */
    private void showVoiceTooShortHint() {
        voiceTouchView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        voiceTouchView.setAlpha(0.4f);
        ivVoicePrompt.setImageResource(R.mipmap.icon_voice_tips_tips);
        ivVolume.setVisibility(View.GONE);
        tvVoicePrompt.setText("说话时间太短");
    }

    /**
     * Each add here is matched by a remove in onDestroy.
     */
    private void registerIMListeners() {
        IMManager.getInstance().addReceiveListener(this);
        IMManager.getInstance().addConnectStatusListener(this);
        IMManager.getInstance().addSendMsgCallback(this);
    }


    /**
     * Only events whose sender equals targetId reach the list. Any such event first marks every
     * message not already SEND_FAILED as SEND_SUCCEED, then the event is handled by its uri_type
     * and msg_type, welcome and tip prompts from the body are added, and a read receipt is sent if
     * the screen is visible.
     */
    private void handleChatMessage(MessageListBean.ChatBean message) {
        // from_user is turned into a string before comparing, so a numeric sender id still matches
        // the string targetId.
        if (!targetId.equals(String.valueOf(message.from_user))) {
            return;
        }

        //收到消息，全部设置为成功
        List<MyMessage> messages = mAdapter.getMessageList();
        // An event from the other side is taken as proof that earlier pending messages arrived, so
        // SEND_GOING becomes SEND_SUCCEED while failed ones stay failed.
        for (MyMessage msg : messages) {
            if (msg.getMessageStatus() != IMessage.MessageStatus.SEND_FAILED) {
                msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
            }
        }
        mAdapter.notifyDataSetChanged();

        MessageListBean.ChatBean.BodyBean body = message.body;
        String uriType = message.uri_type;
        String msgType = message.msg_type;

        if ("message".equals(uriType)) {
            //文本消息需要base64解密
            body.text = new String(EncodeUtils.base64Decode(body.text));
            mAdapter.addToStart(convertToMessage(message), true);
        } else if ("command".equals(uriType)) {
            if ("typing".equals(msgType)) {
                // While the other side is typing, the title shows a typing notice; untyping
                // restores the target's name.
                mChatView.setTitle("对方正在输入...");
            } else if ("untyping".equals(msgType)) {
                mChatView.setTitle(targetName);
            } else if ("set_read".equals(msgType)) {
                //设置已读
                for (MyMessage tmp : mAdapter.getMessageList()) {
                    // set_read marks every message in the list as read, not only the newest one.
                    tmp.setRead(true);
                }
                mAdapter.notifyDataSetChanged();
            } else if ("send_comment".equals(msgType)) {
                //评价界面
                addEvaluateMessage();
                //清除 原会话id
                SpManager.clearChatSessionId();
            } else if ("stop_session".equals(msgType)) {
                // 结束会话
                SpManager.clearChatSessionId();
                LogUtils.i("xxxx:stopsession:");
            } else if ("timeout_stop_session_remind".equals(msgType)) {
                //提示超时
                LogUtils.i("xxxx:timeout_stop_session_remind:");
            } else if ("create_session".equals(msgType)) {
                // 新建会话成功
                linStartConversation.setVisibility(View.GONE);
            }
        }

        //欢迎语
        if (body != null) {
            // Welcome and tip prompts are checked after the type dispatch and for any uri_type.
            // The welcome prompt is added first, so when both exist the tip ends up newest.
            String welcome_msg = body.welcome_message;
            if (!TextUtils.isEmpty(welcome_msg)) {
                MyMessage welcomeMessage = new MyMessage("", IMessage.MessageType.PROMPT.ordinal());
                welcomeMessage.setPrompt(new PromptBean(welcome_msg));
                mAdapter.addToStart(welcomeMessage, true);
            }
        }

        //提示语
        if (body != null) {
            String tipsMsg = body.tip_message;
            if (!TextUtils.isEmpty(tipsMsg)) {
                MyMessage tipMessage = new MyMessage("", IMessage.MessageType.PROMPT.ordinal());
                tipMessage.setPrompt(new PromptBean(tipsMsg));
                mAdapter.addToStart(tipMessage, true);
            }
        }

        // Every handled event from the target triggers a read receipt, which only goes out while
        // the screen is visible.
        sendReadReceipt();
    }

    private void restartSession(int type, String msgId) {
        // The outcome comes back through onSendResult with msgType "create_session".
        IMManager.getInstance().createSession(sessionId, targetId, type, msgId);
    }

    private void addEvaluateMessage() {
        // The evaluation card starts at a score of 5.
        MyMessage evaluateMessage = new MyMessage("", IMessage.MessageType.EVALUATE.ordinal());
        evaluateMessage.setEvaluate(new EvaluateBean(5));
        mAdapter.addToStart(evaluateMessage, true);
    }

    /**
     * Maps a server chat record to a list message. Direction comes from to_user: a record
     * addressed to targetId is outgoing, any other is incoming. For example, with targetId "42",
     * to_user "42" gives SEND_TEXT and to_user "7" gives RECEIVE_TEXT. Any msg_type other than
     * image, text, time, goods and order returns null, which loadHistory skips.
     */
    private MyMessage convertToMessage(MessageListBean.ChatBean bean) {
        MyMessage message = null;
        String toUserId = bean.to_user;
        boolean inComing = !targetId.equals(toUserId);

        String msgType = bean.msg_type;
        switch (msgType) {
            case "image":
                MessageListBean.ChatBean.BodyBean body = bean.body;
                message = new MyMessage("", inComing ? IMessage.MessageType.RECEIVE_IMAGE.ordinal() : IMessage
                        .MessageType.SEND_IMAGE.ordinal());
                // The body holds a relative image path, so the stored picture host is put in front
                // to form the URL.
                message.setMediaFilePath(SpManager.getChatPicHost() + body.image);
                message.setUserInfo(new DefaultUser(bean.id, bean.nickname, bean.avatar));
                break;
            case "text":
                message = new MyMessage(bean.body.text, inComing ? IMessage.MessageType.RECEIVE_TEXT.ordinal() :
                        IMessage.MessageType.SEND_TEXT.ordinal());
                message.setUserInfo(new DefaultUser(bean.id, bean.nickname, bean.avatar));
                break;
            case "time":
                // Time separators carry no sender, so no user info is set.
                message = new MyMessage("", IMessage.MessageType.TIME.ordinal());
                message.setTime(new TimeBean(bean.time));
                break;
            case "goods":
                MessageListBean.ChatBean.BodyBean.GoodsBean goodsBean = bean.body.goods;
                message = new MyMessage("", inComing ? IMessage.MessageType.RECEIVE_GOODS.ordinal() :
                        IMessage.MessageType.SEND_GOODS.ordinal());
                // Goods cards copy id, title, thumbnail and price into the bean the adapter
                // renders.
                message.setGoods(new ItemDetailBean.DataBean(
                        goodsBean.id, goodsBean.title, goodsBean.thumb, goodsBean.getPrice()));
                message.setUserInfo(new DefaultUser(bean.id, bean.nickname, bean.avatar));
                break;
            case "order":
                MessageListBean.ChatBean.BodyBean.OrderBean orderBean = bean.body.order;
                message = new MyMessage("", inComing ? IMessage.MessageType.RECEIVE_ORDER.ordinal() :
                        IMessage.MessageType.SEND_ORDER.ordinal());
                // The order count is numeric in the record but stored as a string in the order
                // bean.
                message.setOrder(new OrderDetailEntity.OrderBean(orderBean.id, orderBean.title, orderBean.thumb,
                        orderBean.getPrice(), orderBean.order_no, orderBean.create_time,
                        String.valueOf(orderBean.count),
                        orderBean.status_text));
                message.setUserInfo(new DefaultUser(bean.id, bean.nickname, bean.avatar));
                break;
        }

        return message;
    }

    /**
     * Creates a proximity-screen-off wake lock and registers this activity for proximity events at
     * normal rate. Any exception is printed and ignored, which can leave later fields unset.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void initWakeLockAndSensor() {
        try {
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MessageListActivity");
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when neither Bluetooth A2DP nor a wired headset is on. While a voice clip plays, a
     * reading at or above the sensor's maximum range means nothing is near: mode 0 (speaker) and
     * the lock is released. A nearer reading switches to mode 2, replays the clip and acquires the
     * lock so the screen turns off. For a sensor with a 5.0 maximum, a reading of 0.0 counts as
     * near. When nothing plays, a held lock is released.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any exception in the checks below, such as an adapter with no player yet, is printed and
        // the event is dropped.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            if (!mAudioManager.isBluetoothA2dpOn() && !mAudioManager.isWiredHeadsetOn()) {
                if (mAdapter.getMediaPlayer().isPlaying()) {
                    if (event.values[0] >= mSensor.getMaximumRange()) {
                        // 没有靠近时使用扬声器外放
                        mAdapter.setAudioPlayByEarPhone(0);
                        releaseWakeLock();
                    } else {
                        mAdapter.setAudioPlayByEarPhone(2);
                        ViewHolderController.getInstance().replayVoice();
                        acquireWakeLock();
                    }
                } else {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning off reference counting makes this single release free the lock however many times
     * acquireWakeLock took it, and the field is then nulled for acquireWakeLock to rebuild.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Rebuilds the lock when a release has nulled it, then acquires it so the proximity sensor can
     * switch the screen off.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MessageListActivity");
        }
        wakeLock.acquire();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //接收消息
    @Override
    public void onMessage(MessageListBean.ChatBean message) {
        handleChatMessage(message);
    }

    //发送消息结果回调
    @Override
    public void onSendResult(boolean isOk, String msgId, String sessionId, String msgType, MessageListBean.ChatBean
            bean) {
        //判断当前界面,若在其他会话界面,退出
        if (!this.sessionId.equals(sessionId)) {
            return;
        }

        if ("create_session".equals(msgType)) {
            //新建会话
            linStartConversation.setVisibility(View.GONE);
            return;
        }

        if ("set_read".equals(msgType)) {
            //设置已读无反馈
            return;
        }

        List<MyMessage> messages = mAdapter.getMessageList();
        for (int i = 0; i < messages.size(); i++) {
            MyMessage message = messages.get(i);
            // The ids given at send time come from getMsgId, so the first match is the message
            // that was sent.
            if (message.getMsgId().equals(msgId)) {
                if (isOk) {
                    message.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                } else {
                    message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                }
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    //连接断开
    @Override
    public void onDisconnected() {
        //显示提示框
        showWarning("服务器开小差了");
    }

    //连接成功
    @Override
    public void onConnected() {
        // A restored connection hides the warning that onDisconnected showed.
        tvWarning.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the user has chosen never to be asked again, only the system settings screen can
        // grant the permission, so that dialog is offered.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build()
                    .show();
        }
    }

    /**
     * Fetches the page after lastMessageId. Each record is converted, unknown types are dropped,
     * and every kept message is marked SEND_SUCCEED with its read flag set from read == 1. The
     * page is appended at the older end with addToEndChronologically. The refresh spinner is
     * cleared on completion or error.
     */
    private void loadHistory() {
        ChatServiceApi.getMessages(lastMessageId, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<MessageListBean>() {
                    @Override
                    public void onSuccess(MessageListBean messageListBean) {
                        if (messageListBean.list != null && messageListBean.list.size() > 0) {
                            // The cursor only moves when the page has records.
                            lastMessageId = messageListBean.last_id;

                            List<MyMessage> messages = new ArrayList<>();
                            for (MessageListBean.ChatBean message : messageListBean.list) {
                                MyMessage msg = convertToMessage(message);
                                if (msg != null) {
                                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                    msg.setRead(message.read == 1);
                                    messages.add(msg);
                                }
                            }
                            mData = messages;
                            mAdapter.addToEndChronologically(mData);
                        }
                        // Only the first load scrolls to the end; later pages are older messages
                        // and leave the view where it is.
                        if (needScrollToEnd) {
                            mAdapter.scrollToEnd();
                            needScrollToEnd = false;
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mChatView.getPtrLayout()
                                .setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mChatView.getPtrLayout()
                                .setRefreshing(false);
                    }
                });
    }

    /**
     * Builds the image loader, creates the adapter, wires the click, refresh and load-more
     * listeners, then attaches the adapter to the chat view.
     */
    private void setupAdapter() {
        // Image bounds are 60 dp and 200 dp in pixels; at density 3.0 that is 180 px minimum and
        // 600 px maximum on each side.
        float density = getResources().getDisplayMetrics().density;
        final float imageMinHeight = 60 * density;
        final float imageMinWidth = 60 * density;
        final float imageMaxHeight = 200 * density;
        final float imageMaxWidth = 200 * density;
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // A value like "R.drawable.name" is looked up as a drawable resource by name;
                // other values load from the network with the default avatar as placeholder and
                // error image.
                if (string.contains("R.drawable")) {
                    int id = getResources().getIdentifier(string.replace("R.drawable.", ""), "drawable",
                            getPackageName());
                    avatarImageView.setImageResource(id);
                } else {
                    com.easy.module.image.ImageLoader.getInstance()
                            .load(string)
                            .placeholder(R.mipmap.avatar_default)
                            .error(R.mipmap.avatar_default)
                            .with(MessageListActivity.this)
                            .into(avatarImageView);
                }
            }

            @Override
            public void loadImage(final ImageView imageView, String string) {
                // The bitmap is loaded with the application context and sized by hand in
                // showScaledBitmap instead of being loaded straight into the view.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(string)
                        .apply(new RequestOptions().fitCenter()
                                .placeholder(R.mipmap.image_placeholder))
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                showScaledBitmap((Bitmap) resource, transition);
                            }

                            public void showScaledBitmap(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap>
                                    transition) {
                                // Keeps aspect ratio within 60–200 dp. At density 2 (bounds
                                // 120–400 px), a 1000x500 bitmap gets width 400 and height
                                // 400/1000*500 = 200. A 50x40 bitmap is widened to 120 and its
                                // height to 120/50*40 = 96. An in-range 300x50 has ratio 6, capped
                                // to 3, giving height 100. A square bitmap goes to the
                                // height-driven branch.
                                int imageWidth = bitmap.getWidth();
                                int imageHeight = bitmap.getHeight();
                                float newImageWidth;
                                float newImageHeight;
                                float displayRatio;

                                //根据宽高比重新计算图片大小
                                if (imageWidth > imageHeight) {
                                    newImageWidth = imageWidth;
                                    if (newImageWidth > imageMaxWidth) {
                                        newImageHeight = ((imageMaxWidth / newImageWidth) * imageHeight);
                                        // The scaled-down short side is raised to the minimum, so
                                        // a very wide bitmap is stretched rather than shown as a
                                        // thin strip.
                                        if (!(newImageHeight > imageMinHeight)) {
                                            newImageHeight = imageMinHeight;
                                        }
                                        newImageWidth = imageMaxWidth;
                                    } else if (newImageWidth < imageMinWidth) {
                                        newImageHeight = ((imageMinWidth / newImageWidth) * imageHeight);
                                        if (!(newImageHeight < imageMaxHeight)) {
                                            newImageHeight = imageMaxHeight;
                                        }
                                        newImageWidth = imageMinWidth;
                                    } else {
                                        displayRatio = (float) imageWidth / imageHeight;
                                        // Capping the ratio at 3 limits how flat an in-range image
                                        // can appear; wider bitmaps are stretched to the capped
                                        // shape.
                                        if (displayRatio > 3) {
                                            displayRatio = 3;
                                        }
                                        newImageHeight = newImageWidth / displayRatio;
                                    }
                                } else {
                                    newImageHeight = imageHeight;
                                    if (newImageHeight > imageMaxHeight) {
                                        newImageWidth = ((imageMaxHeight / newImageHeight) * imageWidth);
                                        if (!(newImageWidth > imageMinWidth)) {
                                            newImageWidth = imageMinWidth;
                                        }
                                        newImageHeight = imageMaxHeight;
                                    } else if (newImageHeight < imageMinHeight) {
                                        newImageWidth = ((imageMinHeight / newImageHeight) * imageWidth);
                                        if (!(newImageWidth < imageMaxWidth)) {
                                            newImageWidth = imageMaxWidth;
                                        }
                                        newImageHeight = imageMinHeight;
                                    } else {
                                        displayRatio = (float) imageHeight / imageWidth;
                                        if (displayRatio > 3) {
                                            displayRatio = 3;
                                        }
                                        newImageWidth = newImageHeight / displayRatio;
                                    }
                                }
                                // The view is resized to the computed box and the bitmap is scaled
                                // to exactly that size with filtering, so the view shows it
                                // without further fitting.
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = (int) newImageWidth;
                                params.height = (int) newImageHeight;
                                imageView.setLayoutParams(params);
                                //对图片进行拉伸或者缩放
                                Matrix matrix = new Matrix();
                                matrix.postScale((newImageWidth / imageWidth), (newImageHeight / imageHeight));
                                imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight,
                                        matrix, true));
                            }
                        });
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
                // Glide's frame option takes microseconds, so the cover is the frame at 5 seconds,
                // decoded at 200x400.
                Glide.with(MessageListActivity.this)
                        .asBitmap()
                        .load(uri)
                        .apply(new RequestOptions().frame(5000000L).override(200, 400))
                        .into(imageCover);
            }

            @Override
            public void loadGoodsImage(ImageView goodsIv, String url) {
                // Same resource-name lookup as avatars, with a null check and the image
                // placeholder for network loads.
                if (url != null && url.contains("R.drawable")) {
                    int id = getResources().getIdentifier(url.replace("R.drawable.", ""), "drawable",
                            getPackageName());
                    goodsIv.setImageResource(id);
                } else {
                    com.easy.module.image.ImageLoader.getInstance()
                            .load(url)
                            .placeholder(R.mipmap.image_placeholder)
                            .error(R.mipmap.image_placeholder)
                            .with(MessageListActivity.this)
                            .into(goodsIv);
                }
            }
        };
        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        mAdapter = new MsgListAdapter<>("0", holdersConfig, imageLoader);
        mAdapter.setOnMsgClickListener(this::onMsgClick);

        // Long-pressing a message copies its text to the clipboard.
        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<MyMessage>() {
            @Override
            public void onMessageLongClick(View view, MyMessage message) {
                copyText(view, message);
            }

            public void copyText(View view, MyMessage message) {
                CommentUtils.copyToClipboard(mContext, message.getText());
            }
        });
        mAdapter.setOnAvatarClickListener(new MsgListAdapter.OnAvatarClickListener<MyMessage>() {
            @Override
            public void onAvatarClick(MyMessage message) {
                // 头像点击效果
                handleAvatarClick(message);
            }

            public void handleAvatarClick(MyMessage message) {
            }
        });

        mAdapter.setMsgStatusViewClickListener(new MsgListAdapter.OnMsgStatusViewClickListener<MyMessage>() {
            @Override
            public void onStatusViewClick(MyMessage message) {
                handleStatusClick(message);
            }

            public void handleStatusClick(MyMessage message) {
            }
        });

        // The card type comes from fromGoods and the card carries only the local user's info; it
        // is added at the newest position.
        mAdapter.setSendClickListener(new MsgListAdapter.OnGoodsOrderSendClickListener<MyMessage>() {
            @Override
            public void onSendClick(MyMessage message) {
                handleSendClick(message);

            }

            public void handleSendClick(MyMessage message) {

                MyMessage cardMessage = new MyMessage("", fromGoods ? IMessage.MessageType.SEND_GOODS.ordinal() :
                        IMessage.MessageType
                                .SEND_ORDER.ordinal());
                cardMessage.setUserInfo(new DefaultUser(member.id, member.nickname, member.avatar));
                mAdapter.addToStart(cardMessage, true);

            }
        });
        // Confirming a rating shows a thank-you toast.
        mAdapter.setEvaluateConfirmClickListener(new MsgListAdapter.OnEvaluateConfirmClickListener<MyMessage>() {
            @Override
            public void onConfirmClick(int score) {
                PromptManager.showToast("感谢您的评价");
            }
        });

        final SwipeRefreshLayout ptrLayout = mChatView.getPtrLayout();
        // Pull-to-refresh loads older history. An empty cursor means there is nothing older, so a
        // toast is shown and the spinner stops at once; otherwise loadHistory stops it when it
        // completes or fails.
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ptrLayout.setRefreshing(true);
                if (MyStringUtils.isEmpty(lastMessageId)) {
                    PromptManager.showToast("没有历史消息了");
                    ptrLayout.setRefreshing(false);
                } else {
                    loadHistory();
                }
            }

        });
        mAdapter.setOnLoadMoreListener(new MsgListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalCount) {

            }
        });
        mChatView.setAdapter(mAdapter);

        // Position 0 is the newest message, so this starts the view at the latest end.
        mAdapter.getLayoutManager()
                .scrollToPosition(0);

    }

    /**
     * Only image bubbles respond; the first anchor view is handed to the viewer together with the
     * image path.
     */
    private void onMsgClick(MyMessage message, View[] anchorViews) {
        if (message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() || message.getType() == IMessage
                .MessageType.SEND_IMAGE.ordinal()) {
            if (anchorViews != null && anchorViews.length > 0) {
                ScaleImageActivity.start(mContext, anchorViews[0], message.getMediaFilePath());
            }
        }
    }

    @OnClick(R.id.iv_back)
    @Override
    public void back() {
        finish();
    }

    /**
     * Scrolls smoothly to position 0, the newest message, 200 ms after the call, on the main
     * looper.
     */
    private void scrollToLatest() {

        //200毫秒后列表滚动到底部
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatView.getMessageListView()
                        .smoothScrollToPosition(0);
            }
        }, 200);
    }

    /**
     * On ACTION_DOWN in the chat area, an open bottom menu is closed, the soft keyboard is hidden
     * and focus is cleared. On ACTION_UP, performClick is called. Returning false leaves the list
     * free to handle the touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //关闭底部菜单栏
                ChatInputView inputView = mChatView.getChatInputView();
                if (inputView.getMenuState() == View.VISIBLE) {
                    inputView.dismissMenuLayout();
                }

                try {
                    View view = getCurrentFocus();
                    if (null != inputMethodManager && null != view) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // Hiding the keyboard also puts the window back in adjust-resize mode, so
                        // the list regains the freed height.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        v.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }

        return false;
    }

    private static void onSelectAlbum(View v) {
    }

    /**
     * With both minimum and maximum at 1, the picker returns exactly one image. It offers the
     * camera, compresses the result and delivers it to onActivityResult under CHOOSE_REQUEST.
     */
    private void openPictureSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_ylink_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .cropCompressQuality(80)
                .imageEngine(GlideEngine.getInstance())
                .freeStyleCropEnabled(true)
                .openClickSound(false)
                .previewEggs(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Acts only on RESULT_OK: CHOOSE_REQUEST uploads and sends the picked images, and request 2001
     * sends the goods card passed back in the result intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        for (LocalMedia media : selectList) {
                            // Because compress(true) is set in the picker, the compressed file is
                            // the one shown and uploaded.
                            String path = media.getCompressPath();

                            // The message id exists from construction, so the same id links the
                            // local bubble, the image send and the later onSendResult.
                            MyMessage message = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());

                            imagePaths.add(path);
                            imageMsgIds.add(message.getMsgId());

                            message.setMediaFilePath(path);
                            message.setUserInfo(new DefaultUser(member.id, member.nickname, member.avatar));
                            // The image shows locally before the upload starts. A failed upload or
                            // a response with an error code marks it as failed.
                            runOnUiThread(() -> {
                                addMessage(message);
                            });

                            // The upload is a file post with the form field type=image.
                            Map<String, String> params = new HashMap<>();
                            params.put("type", "image");
                            File file = new File(path);
                            RxUtils.upload(
                                    "https://www.shop-backend.example/utility/attachment/mobile/upload",
                                    params,
                                    file,
                                    new OnUploadListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(String json) {
                                            // A non-zero error code or a missing data part is
                                            // treated like a failed upload.
                                            UploadFileBean uploadFileBean = new Gson().fromJson(
                                                    json, UploadFileBean.class);
                                            if (uploadFileBean.error != 0 || uploadFileBean.getData() == null) {
                                                onFailure();
                                                return;
                                            }
                                            String fullImgUrl = uploadFileBean.getData()
                                                    .getPath();
                                            // Once the server path is known, the image is sent
                                            // with the bubble's msgId, so onSendResult can update
                                            // its status.
                                            IMManager.getInstance().sendImage(sessionId, targetId,
                                                    message.getMsgId(), fullImgUrl);
                                        }

                                        @Override
                                        public void onFailure() {
                                            // The whole list is refreshed because the bubble's
                                            // index is not tracked here.
                                            message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onProgress(float percent, long total) {
                                        }
                                    });
                        }
                    }
                    break;
                case 2001:
                    ChatInitBean.FromDataBean goods = data.getParcelableExtra("goods");
                    // The goods card is shown as SEND_GOING with an "HH:mm" time before sendGoods
                    // runs under the same msgId.
                    MyMessage goodsMessage = new MyMessage(null, IMessage.MessageType.SEND_GOODS.ordinal());
                    goodsMessage.setUserInfo(new DefaultUser(member.id, member.nickname, member.avatar));
                    goodsMessage.setTimeString(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date
                            ()));
                    goodsMessage.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                    ItemDetailBean.DataBean goodsBean = new ItemDetailBean.DataBean(goods.id, goods.title, goods.thumb,
                            goods.getPrice());
                    goodsMessage.setGoods(goodsBean);

                    mAdapter.addToStart(goodsMessage, true);

                    IMManager.getInstance().sendGoods(sessionId, targetId, goodsMessage.getMsgId(), goods);
                    break;
            }
        }
    }

    private void addMessage(MyMessage message) {
        mAdapter.addToStart(message, true);
    }

    /**
     * Undoes each registration made in initView: the IM listeners, the current-user mark, the
     * headset receiver, the sensor listener, the socket and the keyboard listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().removeReceiveListener(this);
        IMManager.getInstance().removeSendMsgCallback(this);
        IMManager.getInstance().removeConnectStatusListener(this);
        IMManager.getInstance().clearCurrentFromUser();
        unregisterReceiver(headsetReceiver);
        mSensorManager.unregisterListener(this);
        webSocket.close();
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    /**
     * Forwards the plug state to the adapter only for headset-plug broadcasts that carry a "state"
     * extra; 0 means unplugged and 1 plugged.
     */
    private class HeadsetDetectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    mAdapter.setAudioPlayByEarPhone(state);
                }
            }
        }
    }

    //显示提示框
    private void showWarning(String warning) {
        // The connecting tip is hidden first so that only the warning text shows.
        tvConnect.setVisibility(View.GONE);
        tvWarning.setText(warning);
        tvWarning.setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void showConnectingTip() {
        // The hiding of the connecting tip is scheduled through the Observable below. Nothing
        // cancels it if the screen closes first.
        UIUtils.setViewVisible(this, true, tvConnect);
        // Shows the connecting tip and hides it 3 seconds later on the main thread.
        Observable.timer(3L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    hideConnectingTip(l);
                });
    }

    //隐藏提示框
    private void hideConnectingTip(Long i) throws Exception {
        UIUtils.setViewVisible(this, false, tvConnect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen counts as reading, so a receipt goes out right away.
        visible = true;
        sendReadReceipt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    private void sendReadReceipt() {
        if (visible) {
            // The read mark is stamped with the current time in milliseconds, as a string.
            IMManager.getInstance().setRead(sessionId, String.valueOf(System.currentTimeMillis()), targetId);
        }
    }

    private void showCouponPop() {
        PromptManager.showLoading(mContext);
        // Requests page "1" of addable coupons with no filters. On success the popup is filled,
        // tied to the chat input view and opened at full screen width.
        MemberServiceApi.listCouponsToAdd(null, String.valueOf(1), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<CouponCanAddListBean>() {
                    @Override
                    public void onSuccess(CouponCanAddListBean couponListBean) {
                        ChatCouponPop chatCouponPop = new ChatCouponPop(MessageListActivity.this);
                        chatCouponPop.setChatInputView(chatInputView);
                        chatCouponPop.setCouponList(couponListBean.list);
                        int width = ScreenUtils.getScreenWidth();
                        chatCouponPop.showPop(width);
                    }
                });
    }

}
