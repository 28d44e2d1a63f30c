/*
 * Runs the customer-service chat home: a two-tab pager with the current and history conversation
 * lists, a header showing the agent's work status and maximum load, a queue count, and a popup for
 * taking a queued conversation. initView registers with EventBus, builds the pager, connects the
 * IM layer and wires the listeners. Each time the fragment is shown again, the conversation init
 * call either fills the header or shows an error panel, and a 3-second polling loop starts. In
 * that loop, pollStatus asks for the queue count unless the agent is offline, and the reply in
 * onSendResult schedules the next poll. Starting a queued conversation tells the IM layer to take
 * the session, then loads the session detail and opens MessageListActivity. onDestroyView stops
 * polling, removes the IM callback and unregisters from EventBus.
 */
package com.evtevia.shopassistant.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.easy.module.customerview.IconFontTextView;
import com.easy.module.weight.CustomPopWindow;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.adapter.SimpleTabPagerAdapter;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseFragment;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.list.ConversationDetailResponse;
import com.evtevia.shopassistant.bean.chat.list.ConversationInitResult;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.evtevia.shopassistant.event.chat.NewMessageEvent;
import com.evtevia.shopassistant.event.chat.OnlineChannelsGetEvent;
import com.evtevia.shopassistant.event.chat.RefreshConversationListEvent;
import com.evtevia.shopassistant.utils.PopwindowHelper;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.weight.MyCommonTabLayout;
import com.evtevia.shopassistant.weight.textplustab.TextPlusTabLayout;
import com.lzy.okgo.utils.HttpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Gets IM send results through onSendResult; loadConversationInit registers it and onDestroyView
 * removes it.
 */
public class NavChatFragment extends BaseFragment implements IMManager.SendMsgCallback {
    private final String logTag = this.getClass().getSimpleName();
    @BindView(R.id.sliding_tab)
    TextPlusTabLayout mPlusTabLayout;
    @BindView(R.id.vp)
    ViewPager vpConversation;
    @BindView(R.id.lin_work_status)
    LinearLayout linWorkStatus;
    @BindView(R.id.iconTxt_status)
    IconFontTextView iconTxtStatus;
    @BindView(R.id.txt_status)
    TextView txtStatus;
    @BindView(R.id.txt_mac_access_desc)
    TextView txtMaxAccessDesc;
    @BindView(R.id.txt_max_count)
    TextView txtMaxCount;
    @BindView(R.id.txt_waiting_count)
    TextView txtQueueCount;
    @BindView(R.id.lin_conversation)
    LinearLayout linConversation;
    @BindView(R.id.lin_access_count)
    LinearLayout linAccess;
    @BindView(R.id.lin_queue)
    LinearLayout linQueue;
    @BindView(R.id.iconTxt_setting)
    IconFontTextView txtSetting;
    @BindView(R.id.cl_stop_receive)
    ConstraintLayout clStopReceive;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    @BindView(R.id.rlPcOnline)
    RelativeLayout rlPcOnline;
    @BindView(R.id.tvNotCustomerError)
    TextView tvNotCustomerError;
    @BindView(R.id.tvNotCustomerError1)
    TextView tvNotCustomerError1;
    @BindView(R.id.rlNotCustomer)
    RelativeLayout rlNotCustomerError;
    /**
     * Order matters: index 0 must be the conversation list, because updateSessionTabCount renames
     * tab title 0.
     */
    private List<Fragment> pageFragments;
    private ConversationListFragment conversationFragment;
    /**
     * The customer's access value from the init call; setWorkStatus shows it again whenever the
     * status goes back to online.
     */
    private int maxAccess;
    /**
     * Delay in milliseconds between polls.
     */
    private final long refreshDelay = 3000;
    /**
     * Last queue count from the server; startConversation lowers it locally until the next poll
     * reply overwrites it.
     */
    private int queueCount = 0;
    private boolean hasCustomerError = true;
    /**
     * Comma-separated filters sent to getQueueSessions; these defaults apply until a successful
     * init call replaces both this and froms.
     */
    private String channels = "wap,wechat,wxapp,dyapp";
    private String froms = "goods,order,shop_page,menu,wechat_message,member";
    /**
     * Looked up from the host activity each time the fragment is shown, not bound from this
     * fragment's layout.
     */
    MyCommonTabLayout bottomTabLayout;
    /**
     * One title per entry in pageFragments, in the same order.
     */
    private String[] tabTitles = {"会话", "最近"};

    public static NavChatFragment newInstance() {
        Bundle args = new Bundle();

        NavChatFragment fragment = new NavChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nav_chat;
    }

    @Override
    protected void initView(View rootView) {
        // EventBus throws if the same subscriber is registered twice, so this guard lets initView
        // run again safely.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        titleBar.setVisibility(View.GONE);
        pageFragments = new ArrayList<>();
        conversationFragment = new ConversationListFragment();
        pageFragments.add(conversationFragment);
        pageFragments.add(new HistoryConversationListFragment());
        // The child fragment manager nests both list fragments under this fragment.
        SimpleTabPagerAdapter adapter = new SimpleTabPagerAdapter(getChildFragmentManager(), pageFragments, tabTitles);
        vpConversation.setAdapter(adapter);
        mPlusTabLayout.setViewPager(vpConversation);

        initIM();

        initListeners();
    }

    @Override
    protected void initExtra() throws NullPointerException {

    }

    @Override
    protected String getTitle() {
        return "在线客服";
    }

    /**
     * Connects with the uid and nickname saved in SpManager, forwards unread-count changes as
     * NewMessageEvent posts, and starts the IM layer's online polling.
     */
    private void initIM() {
        IMManager.getInstance().connect(context, SpManager.getUid(), SpManager.getNickname());
        IMManager.getInstance().setUnReadChangeListener(unreadCount -> postNewMessage(unreadCount));
        IMManager.getInstance().startOnlinePolling();
    }

    private static void postNewMessage(int unreadCount) {
        // The unread count arrives from the IM layer; HttpUtils.runOnUiThread hands the event post to
        // another runnable, so posting is detached from the caller's stack.
        HttpUtils.runOnUiThread(() -> postNewMessageEvent(unreadCount));
    }

    private static void postNewMessageEvent(int unreadCount) {
        EventBus.getDefault().post(new NewMessageEvent(unreadCount));
    }

    @Subscribe
    public void onOnlineChannelsGetEvent(OnlineChannelsGetEvent event) {
        rlPcOnline.setVisibility(event.channels.isPcOnline() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            bottomTabLayout = getActivity().findViewById(R.id.tab_nav_bottom);
            bottomTabLayout.hideBadge(3);
            loadConversationInit();
        }
    }

    /**
     * Fetches the conversation init data on the io scheduler and handles the result on the main
     * thread. The IM callback and the poll timer are set up right away, without waiting for the
     * response.
     */
    private void loadConversationInit() {
        ChatServiceApi.getConversationInit().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleNetObserver<ConversationInitResult>() {
            @Override
            public void onSuccess(ConversationInitResult result) {
                handleSuccess(result);
            }

            @Override
            public void onFailure(ConversationInitResult result) {
                handleError(result);
            }

            public void handleSuccess(ConversationInitResult result) {
                // On success, the error panel is hidden and the header is shown.
                hasCustomerError = false;
                rlNotCustomerError.setVisibility(View.GONE);
                rlHeader.setVisibility(View.VISIBLE);
                // The new filters feed later loadQueueList calls.
                channels = result.customer.getChannels();
                froms = result.customer.getFroms();
                // loadQueueList later reads assign.queue from the settings saved here.
                SpManager.setChatPicHost(result.settings.attachment_root);
                SpManager.setChatCustomerAvatarUrl(result.customer.getAvatar());
                SpManager.saveCustomerSetting(result.settings);
                updateCustomerInfo(result);
                Log.d(logTag, "lfg: onSuccess: " + ((IMManager.getInstance().isConnected()) ? "connected" : ""));
            }

            public void handleError(ConversationInitResult result) {
                // Only the two known server messages change the error texts; any other message
                // leaves whatever text the two views already held.
                hasCustomerError = true;
                rlNotCustomerError.setVisibility(View.VISIBLE);
                if("客服信息未找到".equals(result.message)) {
                    tvNotCustomerError.setText("您还不是客服人员");
                    tvNotCustomerError1.setText("请到客服端添加客服才能接收客户消息");
                } else if("客服分组信息未找到".equals(result.message)) {
                    tvNotCustomerError.setText("客服分组出错，请联系管理员");
                    tvNotCustomerError1.setText("");
                }
            }
        });
        // Added before the init response arrives, so queue-count replies can reach onSendResult
        // while the request is still pending.
        IMManager.getInstance().addSendMsgCallback(this);
        // The first poll runs refreshDelay ms (3000) from now.
        scheduleRefresh();
    }

    /**
     * Copies the access value into maxAccess and shows it in brackets, so access 5 displays as
     * "(5)". Then it applies the customer's manual work status.
     */
    private void updateCustomerInfo(ConversationInitResult initResult) {
        maxAccess = initResult.customer.getAccess();
        txtMaxCount.setText("(" + maxAccess + ")");
        setWorkStatus(initResult.customer.getManual_work_status());
    }

    /**
     * Stores the status that pollStatus reads, then lays out the header. For 0 (offline), the
     * stop-receive panel shows and the three counter rows are hidden. For 1, the rows show and the
     * max-count text is restored from maxAccess. For 2, the rows show but the max-count text is
     * blanked. Any other value only changes visibility, because no case matches it.
     */
    private void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;

        clStopReceive.setVisibility(workStatus == 0 ? View.VISIBLE : View.GONE);

        linConversation.setVisibility(workStatus == 0 ? View.GONE : View.VISIBLE);
        linAccess.setVisibility(workStatus == 0 ? View.GONE : View.VISIBLE);
        linQueue.setVisibility(workStatus == 0 ? View.GONE : View.VISIBLE);

        switch (workStatus){
            case 0://离线
                iconTxtStatus.setText(R.string.iconfont_leave);
                iconTxtStatus.setTextColor(getResources().getColor(R.color.d3));
                txtStatus.setText("离线");
                break;
            case 1://在线
                iconTxtStatus.setText(R.string.iconfont_online);
                iconTxtStatus.setTextColor(getResources().getColor(R.color.iconfont_wechat));
                txtStatus.setText("在线");
                txtMaxCount.setText("(" + maxAccess + ")");
                txtMaxAccessDesc.setText("最大接待量");
                break;
            case 2://忙碌
                iconTxtStatus.setText(R.string.iconfont_busy);
                iconTxtStatus.setTextColor(getResources().getColor(R.color.d5));
                txtStatus.setText("忙碌");
                txtMaxCount.setText("");
                txtMaxAccessDesc.setText("停止自动接入");
                break;
        }
    }

    private void initListeners() {
        // The conversation list reports its session count here, and that count goes into tab 0's
        // title.
        conversationFragment.setCountCallback(this::updateSessionTabCount);

        linWorkStatus.setOnClickListener(this::onWorkStatusClick);
        txtSetting.setOnClickListener(this::onSettingClick);
        linQueue.setOnClickListener(this::onQueueClick);
    }

    /**
     * The null checks cover a count arriving when the tab layout is unbound or has no first title
     * view. A count of 4 gives the first tab the text "会话(4)".
     */
    private void updateSessionTabCount(int count) {
        if (mPlusTabLayout != null && mPlusTabLayout.getTitleView(0) != null) {
            mPlusTabLayout.getTitleView(0)
                    .setText("会话(" + count + ")");
        }
    }

    private void onWorkStatusClick(View v) {
        showStatusPopup();
    }

    private void onSettingClick(View v) {
        startActivity(new Intent(context, ChatCustomerSettingActivity.class));
    }

    private void onQueueClick(View v) {
        loadQueueList();
    }

    /**
     * Stays at 0 until setWorkStatus runs, so before the init succeeds pollStatus only reschedules
     * and never asks for the count.
     */
    private int workStatus = 0;
    /**
     * Drops the status picker below txt_status, moved up by 18 dp, and hands the chosen value to
     * onStatusSelected.
     */
    private void showStatusPopup() {
        SelectStatusPop statusPop = new SelectStatusPop(context);
        statusPop.showAsDropDown(R.id.txt_status);
        statusPop.setYOffset(-ConvertUtils.dp2px(18));
        statusPop.setCallback(status -> onStatusSelected(statusPop, status));
    }

    private void onStatusSelected(SelectStatusPop pop, int status) {
        pop.dismiss();
        // The current time in milliseconds serves as the message id. The header updates at once
        // without waiting for a reply, and onSendResult has no branch for this action.
        IMManager.getInstance().sendStatus(String.valueOf(System.currentTimeMillis()), status);
        setWorkStatus(status);
    }

    /**
     * Asks for the sessions in the saved setting's queue, filtered by froms and channels, and
     * shows them in a popup anchored to the conversation row.
     */
    private void loadQueueList() {
        ChatServiceApi.getQueueSessions(String.valueOf(SpManager.getCustomerSetting().assign.queue), froms, channels).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleNetObserver<ConversationList>() {
            @Override
            public void onSuccess(ConversationList sessionList) {
                showQueuePopup(linConversation, sessionList.getSessions());
            }
        });
    }

    /**
     * The popup is half the screen height. The start button is only enabled or disabled in
     * onQueueItemClick, so a selection must be made before starting.
     */
    public void showQueuePopup(View anchor, List<ConversationList.Conversation> list) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_chat_queue_list, null);
        CustomPopWindow popWindow = PopwindowHelper.createPopWindow(context, view, anchor,ScreenUtils.getScreenHeight()/2);

        TextView tvStart = view.findViewById(R.id.tv_start_conversation);
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        QueueConversationListAdapter queueConversationListAdapter = new QueueConversationListAdapter();
        queueConversationListAdapter.setNewData(list);
        queueConversationListAdapter.setOnItemClickListener((clickedAdapter, itemView, position) -> onQueueItemClick(queueConversationListAdapter, tvStart, clickedAdapter, itemView, position));
        recyclerView.setAdapter(queueConversationListAdapter);
        queueConversationListAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.common_list_emptyview, null));

        view.findViewById(R.id.txtIconFontClose).setOnClickListener(v -> dismissPopup(popWindow, v));
        tvStart.setOnClickListener(v -> onQueueStart(popWindow, queueConversationListAdapter, v));
    }

    /**
     * The start button follows the selection: it is enabled only while the adapter reports a
     * selected conversation.
     */
    private static void onQueueItemClick(QueueConversationListAdapter queueAdapter, TextView tvStart, BaseQuickAdapter clickedAdapter, View itemView, int position) {
        queueAdapter.setSelectedPosition(position);
        tvStart.setEnabled(queueAdapter.getSelectedConversation()!=null);
    }

    private static void dismissPopup(CustomPopWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private void onQueueStart(CustomPopWindow popupWindow, QueueConversationListAdapter adapter, View v) {
        // The popup closes before the session is taken, whatever the outcome of the calls that
        // follow.
        popupWindow.dismiss();
        ConversationList.Conversation conversation = adapter.getSelectedConversation();
        startConversation(conversation);
    }

    /**
     * Lowers the shown queue count right away, so 3 becomes "(2)", until the next
     * get_queue_sessions_count reply replaces it with the server's value. receiveSession asks the
     * IM layer to take the session; its reply triggers the list refresh in onSendResult.
     */
    private void startConversation(ConversationList.Conversation conversation) {
        queueCount--;
        txtQueueCount.setText("("+queueCount+")");
        IMManager.getInstance().receiveSession(conversation.getId(), conversation.getMemberId());

        ChatServiceApi.getOneSession(conversation.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleNetObserver<ConversationDetailResponse>() {
            @Override
            public void onSuccess(ConversationDetailResponse result) {
                // The chat screen opens only after the session detail loads; on failure, or once
                // the fragment has left its screen, nothing opens.
                if(getContext() == null) {
                    return;
                }
                MessageListActivity.start(getContext(), conversation.getId(), conversation.getMemberId(), conversation.getMemberNickname(), false);
            }
        });
    }

    /**
     * new Handler() binds to the looper of the thread that builds the fragment, and the poll runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * A single runnable instance lets removeCallbacks in scheduleRefresh and onDestroyView find
     * the pending poll.
     */
    private Runnable refreshRunnable = () -> pollStatus();
    /**
     * Online or busy asks for the queue count; its get_queue_sessions_count reply reschedules polling
     * in onSendResult. Offline just reschedules, so the loop keeps running without network
     * traffic.
     */
    private void pollStatus() {
        if(workStatus != 0) {
            IMManager.getInstance().getQueueSessionsCount(String.valueOf(System.currentTimeMillis()));
        } else {
            scheduleRefresh();
        }
    }

    @Override
    public void onSendResult(boolean success, String id, String sessionId, String action, MessageListBean.ChatBean bean) {
        if(getContext() == null) {
            return;
        }
        if ("get_queue_sessions_count".equals(action)) {
            // Rescheduled before the success check, so a failed count request does not stop
            // polling.
            scheduleRefresh();
            if (success) {
                queueCount = bean.body.count;
                txtQueueCount.setText("(" + queueCount + ")");
            }
        } else if ("receive_session".equals(action) && success) {
            // Asks the conversation list to reload once the server has taken the session, so the
            // accepted session shows up.
            EventBus.getDefault().post(new RefreshConversationListEvent());
        }
    }

    private void scheduleRefresh() {
        // Removing any pending poll first keeps at most one in the queue, so the calls from the
        // init load, offline polls and replies never stack into parallel loops.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, refreshDelay);
    }

    @OnClick(R.id.iconTxt_search)
    public void onClick(View view) {
        startActivity(new Intent(context, SearchConversationActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending poll and asks IMManager to stop reporting to this fragment as its
        // views go away.
        handler.removeCallbacks(refreshRunnable);
        IMManager.getInstance().removeSendMsgCallback(this);
        EventBus.getDefault().unregister(this);
    }
}
