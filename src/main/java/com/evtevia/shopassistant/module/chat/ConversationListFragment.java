package com.evtevia.shopassistant.module.chat;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseListFragment;
import com.evtevia.shopassistant.bean.chat.CustomerSetting;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.evtevia.shopassistant.event.chat.CreateSessionEvent;
import com.evtevia.shopassistant.event.chat.NewOrderNoticeSwitchEvent;
import com.evtevia.shopassistant.event.chat.RefreshConversationListEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 聊天-会话列表
 */
public class ConversationListFragment extends BaseListFragment<ConversationList.Conversation> implements IMManager.OnReceiveListener, IMManager.SendMsgCallback {
    @BindView(R.id.relOrderNotice)
    public RelativeLayout relOrderNotice;
    @BindView(R.id.txtUnReadCount)
    public TextView txtUnReadCount;
    private final String simpleName = this.getClass().getSimpleName();


    private ConversationCountCallback countCallback;

    @Override
    protected void onViewCreated(View view){
        super.onViewCreated(view);
        initRefresh();
    }

    @Override
    protected void loadData(final boolean refresh) {
        // 获取会话列表
        ChatServiceApi.getSessions(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<ConversationList>() {
                    @Override
                    public void onSuccess(ConversationList sessionsList) {
                        setData(sessionsList.getSessions(), refresh);
                        if (countCallback != null) {
                            countCallback.onChange(sessionsList.getSessions().size());
                        }
                        // 更新未读数
                        IMManager.getInstance().updateUnReadCounts(sessionsList.getSessions());
                    }
                });
        // 获取订单提醒状态
        ChatServiceApi.getCustomerSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<CustomerSetting>() {
                    @Override
                    public void onSuccess(CustomerSetting setting) {
                        if (setting.settings.system.order_notice == 1) {
                            relOrderNotice.setVisibility(View.VISIBLE);
                            // 开启订单提醒
                            IMManager.getInstance().startHeartbeat();
                        } else {
                            relOrderNotice.setVisibility(View.GONE);
                        }
                    }
                });
    }

    TimerTask refreshTask = new TimerTask() {
        private void notifyChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            // the rows are counted up on the UI thread, where the list is added to and replaced
            getActivity().runOnUiThread(() -> {
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ConversationList.Conversation conversation = adapter.getItem(i);
                    if (conversation.getListTimeSeconds() != null) {
                        if (conversation.getListTimeSeconds() >= 0) {
                            conversation.setListTimeSeconds(conversation.getListTimeSeconds() + 1);
                        }
                    }
                }
                notifyChanged();
            });
        }
    };

    Timer refreshTimer = new Timer();

    @Override
    protected void onLoadMore() {
        onRefresh();
    }

    @Override
    protected void initAdapter() {
        EventBus.getDefault().register(this);
        adapter = new ConversationListAdapter();
        adapter.setEnableLoadMore(false);
        adapter.setOnItemClickListener((adapter, view, position) -> openConversation(adapter, view, position));
        relOrderNotice.setOnClickListener(this::onOrderNoticeClick);
        IMManager.getInstance().addReceiveListener(this);
        IMManager.getInstance().addSendMsgCallback(this);
        // 启动时间刷新任务
        refreshTimer.schedule(refreshTask, 1000, 1000);
    }

    private void openConversation(BaseQuickAdapter adapter, View view, int position) {
        // 修改客户列表消息未读状态 和 消息发送状态
        this.adapter.getItem(position).setCount(0);
        this.adapter.getItem(position).setListTimeSeconds(null);
        this.adapter.notifyItemChanged(position);
        // 跳转消息页面
        MessageListActivity.start(getContext(), this.adapter.getData().get(position).getId()
                , this.adapter.getData().get(position).getMemberId()
                , this.adapter.getData().get(position).getNickname(), false);
    }

    interface ConversationCountCallback {
        void onChange(int count);
    }

    private void onOrderNoticeClick(View view) {
        startActivity(new Intent(getContext(), OrderNoticeListActivity.class));
    }

    @Override
    // 消息订阅监听
    public void onMessage(MessageListBean.ChatBean data) {
        if(!"message".equals(data.uri_type)){
            return;
        }
        boolean shouldAdd = true;
        //更新已存在的 conversation
        for (int i = 0; i < adapter.getData().size(); i++) {
            ConversationList.Conversation item = adapter.getItem(i);
            if (item.getId().equals(data.session_id)) {
                item.setMessage(data.getMsgDesc());
                if(!data.from_user.equals(IMManager.getInstance().getCurrentFromUser())){
                    if(item.getCount()==0){
                        item.setListTimeSeconds(0);
                    }
                    item.setCount(item.getCount() + 1);
                }
                adapter.notifyItemChanged(i);
                shouldAdd = false;
                break;
            }
        }
        if (shouldAdd) {
            ConversationList.Conversation conversation = new ConversationList.Conversation();
            conversation.setId(data.session_id);
            conversation.setMemberId(data.from_user);
            conversation.setNickname(data.nickname);
            conversation.setAvatar(data.avatar);
            conversation.setMessage(data.getMsgDesc());
            conversation.setChannel(data.channel);
            conversation.setIsOnline(1);
            conversation.setCount(1);
            conversation.setListTimeSeconds(0);
            adapter.addData(0, conversation);
            adapter.disableLoadMoreIfNotFullPage(recyclerView);
            if (countCallback != null) {
                countCallback.onChange(adapter.getItemCount());
            }
        }
    }

    @Subscribe
    public void addConversation(CreateSessionEvent event) {
        adapter.addData(0, event.conversation);
        adapter.disableLoadMoreIfNotFullPage(recyclerView);
        if (countCallback != null) {
            countCallback.onChange(adapter.getItemCount());
        }
    }

    @Subscribe
    public void onSwitchOrderNotice(NewOrderNoticeSwitchEvent event) {
        relOrderNotice.setVisibility(event.isOpen ? View.VISIBLE: View.GONE);
        if(event.isOpen){
            // 开启订单提醒
            IMManager.getInstance().startHeartbeat();
        }else{
            // 关闭订单提醒
            IMManager.getInstance().stopHeartbeat();
        }
    }

    public void setCountCallback(ConversationCountCallback countCallback) {
        this.countCallback = countCallback;
    }

    @Override
    public void onSendResult(boolean success,String tag, String sessionId,String action, MessageListBean.ChatBean data) {
        if(getActivity() == null){
            return;
        }
        if(!success){
            return;
        }
        if("get_new_order_count".equals(action)){
            int count = data.body.count;
            txtUnReadCount.setText(String.valueOf(count));
            txtUnReadCount.setVisibility(count <= 0 ? View.GONE: View.VISIBLE);
        }else if("message".equals(data.uri_type)){
            //更新已存在的 conversation
            for (int i = 0; i < adapter.getData().size(); i++) {
                ConversationList.Conversation item = adapter.getItem(i);
                if (item.getId().equals(data.session_id)) {
                    item.setMessage(data.getMsgDesc());
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void refreshConversation(RefreshConversationListEvent event) {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().removeReceiveListener(this);
        IMManager.getInstance().removeSendMsgCallback(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_list;
    }
}
