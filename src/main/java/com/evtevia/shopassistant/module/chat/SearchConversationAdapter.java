/*
 * Binds search results in one row layout: item types 0 and 1 become group headers, every other
 * item is shown as a conversation with avatar, nickname and last message.
 */
package com.evtevia.shopassistant.module.chat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.easy.module.image.ImageLoader;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;

/**
 * 会话搜索结果：分组标题（类型0进行中、1已结束）和会话行。
 */
public class SearchConversationAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public SearchConversationAdapter() {
        super(R.layout.item_search_conversation);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Any other type is cast to ConversationList.Conversation below, so only Conversation
        // objects may carry a type other than 0 or 1.
        boolean title = item.getItemType() == 0 || item.getItemType() == 1;
        // Both parts live in the same layout; setGone shows a view when its flag is true and hides
        // it otherwise, so each row shows exactly one of the two.
        helper.setGone(R.id.txtGroupTitle, title);
        helper.setGone(R.id.relConversation, !title);
        if (title) {
            helper.setText(R.id.txtGroupTitle, item.getItemType() == 0 ? "进行中的会话" : "已结束的会话");
            // Headers stop here, so conversation views are never bound for them.
            return;
        }
        ConversationList.Conversation conversation = (ConversationList.Conversation) item;
        ImageLoader.getInstance().load(conversation.getAvatar()).with(mContext).placeholder(R.mipmap.icon_launcher).error(R.mipmap.icon_launcher).into(helper.getView(R.id.imgAvatar));
        helper.setText(R.id.txtUserName, conversation.getNickname());
        helper.setText(R.id.txtMsgContent, conversation.getMessage());
    }
}
