package com.evtevia.shopassistant.module.chat;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseListFragment;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.evtevia.shopassistant.event.chat.CreateSessionEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天-会话列表
 */
public class HistoryConversationListFragment extends BaseListFragment<ConversationList.Conversation> {
    private final IMManager.SendMsgCallback createSessionCallback = this::onCreateSession;

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        initRefresh();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void initAdapter() {
        adapter = new ConversationListAdapter();
        adapter.setOnItemClickListener((adapter, view, position) -> openConversation(adapter, view, position));
        IMManager.getInstance().addSendMsgCallback(createSessionCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IMManager.getInstance().removeSendMsgCallback(createSessionCallback);
    }

    private void openConversation(BaseQuickAdapter adapter, View view, int position) {
        // 修改客户列表消息未读状态 和 消息发送状态
        this.adapter.getItem(position).setCount(0);
        this.adapter.getItem(position).setListTimeSeconds(null);
        this.adapter.notifyItemChanged(position);
        // 跳转消息页面
        MessageListActivity.start(getContext(), this.adapter.getData().get(position).getId()
                , this.adapter.getData().get(position).getMemberId()
                , this.adapter.getData().get(position).getNickname(), true);
    }

    private void onCreateSession(boolean success,String tag, String sessionId,String action, MessageListBean.ChatBean data) {
        if(!success){
            return;
        }
        if("create_session".equals(action)) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getItem(i).getId().equals(sessionId)) {
                    ConversationList.Conversation conversation = adapter.getItem(i);
                    adapter.remove(i);
                    EventBus.getDefault().post(new CreateSessionEvent(conversation));
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData(final boolean refresh) {
        // 获取会话列表
        ChatServiceApi.getHistorySessions(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<ConversationList>() {
                    @Override
                    public void onSuccess(ConversationList sessionsList) {
                        setData(sessionsList.getSessions(), true);
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        loadData(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_tab;
    }
}
