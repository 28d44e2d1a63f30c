/*
 * Drives a single-choice list of queued conversations on top of ConversationListAdapter. The
 * selection lives only in selectedPosition, and rows never toggle their own radio button.
 * setSelectedPosition refreshes the affected rows with a non-null payload, so RecyclerView takes
 * the payload bind path, where bindPayloads re-reads selectedPosition and sets the check.
 * getSelectedConversation maps that position back to its data item.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.util.List;

/**
 * 排队会话列表adapter，支持单选。
 */
public class QueueConversationListAdapter extends ConversationListAdapter {

    /**
     * Adapter position of the selected row, or NO_POSITION when nothing is selected; each bind
     * compares it with the holder's adapter position.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public QueueConversationListAdapter() {
        super(R.layout.item_conversation_queue);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationList.Conversation item) {
        bindConversation(helper, item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Every bind that arrives with a payload list goes straight to bindPayloads, so the base
        // adapter's own onBindViewHolder is not called here.
        bindPayloads((BaseViewHolder) holder, position, payloads);
    }

    @Override
    protected void bindConversation(BaseViewHolder helper, ConversationList.Conversation bean) {
        super.bindConversation(helper, bean);
        helper.setText(R.id.txtUserName, bean.getMemberNickname());

        IconRadioButton rbtnSelect = helper.getView(R.id.rbtnSelect);
        // Disabled so a tap never changes the button by itself; its checked state comes only from
        // selectedPosition.
        rbtnSelect.setEnabled(false);
        rbtnSelect.setChecked(selectedPosition == helper.getAdapterPosition());

        // The waiting-time label is shown only for conversations that have a last message time.
        boolean waiting = bean.getLastMessageTime() != null;
        helper.setGone(R.id.txtWaitingTime, waiting);
        helper.setText(R.id.txtWaitingTime, bean.getLastMsgTimeStr());
    }

    /**
     * 设置选中的item，再次选中同一项时取消选中
     *
     * @param position item position
     */
    public void setSelectedPosition(int position) {
        // Example: with row 2 selected, calling with 2 clears the selection and refreshes only row
        // 2, while calling with 5 refreshes row 2 to drop its check and row 5 to draw the new one.
        int pre = selectedPosition;
        selectedPosition = position;

        if (position == pre) {
            selectedPosition = RecyclerView.NO_POSITION;
            // A non-null payload makes RecyclerView rebind the row through the payload path
            // instead of a full rebind.
            notifyItemChanged(pre, new Object());
        } else {
            if (pre != RecyclerView.NO_POSITION) {
                notifyItemChanged(pre, new Object());
                notifyItemChanged(selectedPosition, new Object());
            } else {
                // Reached when nothing was selected before, so only the new row is refreshed.
                notifyItemChanged(selectedPosition, new Object());
            }
        }
    }

    public ConversationList.Conversation getSelectedConversation() {
        // Returns null when nothing is selected.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            return getItem(selectedPosition);
        }

        return null;
    }

    @Override
    public void bindPayloads(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.bindPayloads(holder, position, payloads);
        IconRadioButton rbtnSelect = holder.getView(R.id.rbtnSelect);
        if (rbtnSelect != null) {
            // Re-evaluated on every payload bind, which is how the refreshes from
            // setSelectedPosition move the check.
            rbtnSelect.setChecked(selectedPosition == holder.getAdapterPosition());
        }
    }
}
