package com.evtevia.shopassistant.module.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.imui.chatinput.ChatInputView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.easy.module.customerview.IconFontTextView;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.bean.member.CouponCanAddListBean;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * Bottom popup, full width and 300dp tall, that lists coupons and keeps one of them marked as
 * chosen.
 */
public class ChatCouponPop extends BasePopupWindow {

    public ChatCouponPop(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(300), false);
    }

    BaseQuickAdapter adapter;
    private IconFontTextView closeView;
    private RecyclerView recyclerView;

    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.pop_chat_coupon_list);
        closeView = contentView.findViewById(R.id.txt_close);
        recyclerView = contentView.findViewById(R.id.rv_list);
        closeView.setOnClickListener(this::onCloseClick);
        initAdapter();

        return contentView;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Starts at 0, so the first coupon shows as chosen before any tap, and goes back to 0 when a
     * new list is set.
     */
    private int selectedPosition = 0;

    private void initAdapter() {
        adapter = new BaseQuickAdapter<CouponCanAddListBean.ListBean, BaseViewHolder>(R.layout.item_chat_select_coupon) {
            @Override
            protected void convert(BaseViewHolder helper, CouponCanAddListBean.ListBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, CouponCanAddListBean.ListBean item) {
                helper.setText(R.id.txt_coupon_title, item.title);
                IconRadioButton iconRadioButton = helper.getView(R.id.iconRbtn);
                // Each row is checked against the stored position on every bind, so recycled rows
                // never keep a stale check.
                iconRadioButton.setChecked(helper.getAdapterPosition() == selectedPosition);
            }

        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onItemSelected);
    }


    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        selectedPosition = position;
        // A full refresh is used so the old row unchecks and the new one checks in one pass.
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created in onCreateContentView(), so this must not be called before the popup's
     * content view is built.
     */
    public void setCouponList(List<CouponCanAddListBean.ListBean> list) {
        selectedPosition = 0;
        adapter.setNewData(list);
    }

    private ChatInputView chatInputView;

    /** The chat's input bar, whose extension panel opened this popup. */
    public void setChatInputView(ChatInputView chatInputView) {
        this.chatInputView = chatInputView;
    }

    /** Closes the input bar's panel and shows the list at the bottom of the screen, at least width wide. */
    public void showPop(int width) {
        recyclerView.setMinimumWidth(width);
        chatInputView.dismissMenuLayout();
        showPopupWindow();
    }
}
