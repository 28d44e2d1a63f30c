/*
 * Binds each conversation in the chat list to a row: avatar, name, last message, unread badge,
 * offline tag, waiting time and a source label picked from the conversation's channel. Binds that
 * carry payloads are handed back to the base adapter through bindPayloads.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.easy.module.image.ImageLoader;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;

import java.util.List;

public class ConversationListAdapter extends BaseQuickAdapter<ConversationList.Conversation, BaseViewHolder> {

    /**
     * Uses the default conversation row; the other constructor lets a caller pass another layout
     * that has the same view ids.
     */
    public ConversationListAdapter() {
        this(R.layout.item_conversation);
    }


    public ConversationListAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationList.Conversation item) {
        bindConversation(helper, item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Delegates to bindPayloads, which calls the base adapter's payload bind, so payload
        // updates take the base class's usual path.
        bindPayloads((BaseViewHolder) holder, position, payloads);
    }

    protected void bindConversation(BaseViewHolder helper, ConversationList.Conversation item) {
        ImageLoader.getInstance().load(item.getAvatar()).with(mContext).placeholder(R.mipmap.icon_launcher).error(R.mipmap.icon_launcher).into(helper.getView(R.id.imgAvatar));
        helper.setText(R.id.txtUserName, item.getNickname());
        helper.setText(R.id.txtMsgContent, item.getMessage());

        // setGone shows the view when the condition is true, so the badge appears only for a count
        // above 0; its text is set either way, and a count of 3 gives "3".
        helper.setGone(R.id.txtUnReadCount, item.getCount() > 0);
        helper.setText(R.id.txtUnReadCount, String.valueOf(item.getCount()));
        // The leave tag shows when the member is offline, that is, when isOnline equals 0.
        helper.setGone(R.id.txtLeave, item.getIsOnline() == 0);
        // The waiting time shows only for a known, positive number of seconds; a null value hides
        // it.
        helper.setGone(R.id.txtWaitingTime, item.getListTimeSeconds() != null && item.getListTimeSeconds() > 0);
        helper.setText(R.id.txtWaitingTime, item.getListTimeSecondsStr());

        // A missing or unknown channel shows as 其他, so a recycled row keeps no old source.
        switch (String.valueOf(item.getChannel())) {
            case "wechat"://微信
                helper.setText(R.id.txtSource, R.string.iconfont_wechat);
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.iconfont_wechat));
                break;
            case "app"://app
                helper.setText(R.id.txtSource, R.string.iconfont_app);
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.iconfont_app));
                break;
            case "pc"://pc
                helper.setText(R.id.txtSource, "PC端");
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.d1));
                break;
            case "wap"://h5
                helper.setText(R.id.txtSource, R.string.iconfont_h5);
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.iconfont_h5));
                break;
            case "wxapp":
                helper.setText(R.id.txtSource, R.string.iconfont_wxapp);
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.iconfont_wxapp));
                break;
            case "import"://手动导入
                helper.setText(R.id.txtSource, "手动导入");
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.d1));
                break;
            case "others"://其他渠道
            default:
                helper.setText(R.id.txtSource, "其他");
                helper.setTextColor(R.id.txtSource, ContextCompat.getColor(mContext, R.color.d1));
                break;
        }

    }

    public void bindPayloads(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
