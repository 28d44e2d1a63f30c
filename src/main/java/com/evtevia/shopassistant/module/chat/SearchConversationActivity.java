/*
 * Searches conversations by keyword and shows them grouped by end state. On the keyboard's search
 * action, performSearch runs the history and hang-up session queries in parallel and merges both
 * lists. showResults then sorts the merged list by isEnd, inserts a SearchTitleBean header at the
 * start of each group and hands the mixed list to the adapter. The searched and keyboardVisible
 * flags together decide whether the cancel button shows, and resetSearch clears them along with
 * the list.
 */
package com.evtevia.shopassistant.module.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.chat.SearchTitleBean;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话搜索。
 */
public class SearchConversationActivity extends BaseListActivity<MultiItemEntity> {

    @BindView(R.id.etKeywords)
    EditText etKeywords;   // 搜索内容
    @BindView(R.id.tvSearchCancel)
    TextView tvSearchCancel;  // 取消
    @BindView(R.id.linSearchResultCount)
    LinearLayout linSearchResultCount;  // 搜索结果
    @BindView(R.id.txtSearchResultCount)
    TextView txtSearchResultCount;  // 搜索结果数量

    /**
     * Set once a non-blank search runs; it keeps the cancel button visible after the keyboard
     * hides and tells resetSearch there is a result list to clear.
     */
    private boolean searched = false;
    private boolean keyboardVisible = false;
    private List<MultiItemEntity> searchResults = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_search;
    }

    @Override
    protected String getTitleText() {
        return "搜索";
    }

    @Override
    protected void initAdapter() {
        adapter = new SearchConversationAdapter();

        // Tapping a header does nothing; tapping a conversation opens its messages, with isEnd
        // equal to 1 passed as the ended flag.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // 类型0、1为分组标题，其余为会话
            if (adapter.getData().get(position).getItemType() != 0
                    && adapter.getData().get(position).getItemType() != 1) {
                ConversationList.Conversation conversation = (ConversationList.Conversation) adapter.getData().get(position);
                MessageListActivity.start(this, conversation.getId(),
                        conversation.getMemberId(), conversation.getNickname(),
                        (conversation.getIsEnd() == 1));
            }

        });

    }


    @Override
    protected void initViews() {
        super.initViews();

        etKeywords.setHint("搜索会话");

        KeyboardUtils.registerSoftInputChangedListener(this, height -> {
            // The listener reports the soft keyboard height, and any height above zero counts as
            // visible.
            keyboardVisible = height > 0;
            updateCancelVisibility();
        });

        etKeywords.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only keywords start no search, but the action is still
                // consumed.
                if (TextUtils.isEmpty(etKeywords.getText().toString().trim())) {
                    return true;
                }

                searched = true;
                performSearch();
            }

            // Returning true consumes every editor action, not only the search action.
            return true;
        });
    }

    private void updateCancelVisibility() {
        tvSearchCancel.setVisibility(keyboardVisible || searched ? View.VISIBLE : View.GONE);
    }

    private void performSearch() {
        searchResults.clear();
        // zip waits for both queries, each subscribed on the io scheduler, and emits one combined
        // list with history sessions first; if either query fails, the error handler shows an
        // empty result instead.
        Observable.zip(ChatServiceApi.searchHistorySessions(etKeywords.getText().toString()).subscribeOn(Schedulers.io()),
                ChatServiceApi.searchHangupSessions(etKeywords.getText().toString()).subscribeOn(Schedulers.io()),
                (historySessions, hangupSessions) -> {
                    List<ConversationList.Conversation> conversations = new ArrayList<>();
                    conversations.addAll(historySessions.getSessions());
                    conversations.addAll(hangupSessions.getSessions());
                    return conversations;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleSearchResults, e -> showResults(new ArrayList<>()));
    }

    private void handleSearchResults(List sessions) throws Exception {
        showResults(sessions);
    }


    private void showResults(List<ConversationList.Conversation> sourcesession) {
        List<MultiItemEntity> data = new ArrayList<>();
        // Orders conversations by ascending isEnd; the sort is stable, so within each group the
        // merged order from performSearch is kept.
        Collections.sort(sourcesession, (o1, o2) -> o1.getIsEnd() - o2.getIsEnd());
        if (sourcesession.size() > 0) {

            for (int i = 0; i < sourcesession.size(); i++) {
                ConversationList.Conversation itemBean = sourcesession.get(i);
                // Example: isEnd values 1, 0, 1 sort to 0, 1, 1 and produce header 0,
                // conversation, header 1, conversation, conversation, so a header precedes each
                // run of equal isEnd.
                if (i == 0) {
                    data.add(new SearchTitleBean(itemBean.getIsEnd()));
                }
                data.add(itemBean);
                if (sourcesession.size() > i + 1) {
                    if (itemBean.getIsEnd() != sourcesession.get(i + 1).getIsEnd()) {
                        data.add(new SearchTitleBean(sourcesession.get(i + 1).getIsEnd()));
                    }
                }

            }

            linSearchResultCount.setVisibility(View.VISIBLE);
            // Shows the number of conversations only; headers are not counted.
            txtSearchResultCount.setText(String.valueOf(sourcesession.size()));
        } else {
            linSearchResultCount.setVisibility(View.GONE);
        }
        setListData(data, true);
    }

    @OnClick(R.id.tvSearchCancel)
    void cancelSearch() {
        resetSearch();
    }

    private void resetSearch() {
        linSearchResultCount.setVisibility(View.GONE);
        // Resets paging for the base list activity.
        page = 1;
        updateCancelVisibility();
        KeyboardUtils.hideSoftInput(this);
        keyboardVisible = false;

        // Only a completed search leaves a keyword and a list to clear; the adapter data is
        // emptied in place and redrawn.
        if (searched) {
            searched = false;
            etKeywords.setText("");
            tvSearchCancel.setVisibility(View.GONE);

            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
    }
}
