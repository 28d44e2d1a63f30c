/*
 * Lists the card libraries passed in by start(); the row whose id equals the "id" extra shows
 * checked, and a check change on any row posts that row's id and name as a CardEvent and closes
 * the screen.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.event.CardEvent;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks the card library of a card-secret goods item from the template's virtual list; checking
 * a row posts its CardEvent.
 */
public class GoodsCardEditActivity extends BaseListActivity<GoodsTemplateBean.VirtualListBean> {

    public static void start(Context context, List<GoodsTemplateBean.VirtualListBean> virtualList, String cardId) {
        Intent intent = new Intent(context, GoodsCardEditActivity.class);
        // A null list becomes an empty one, so initData() gets a list back from the intent when
        // started through here.
        intent.putParcelableArrayListExtra("list", virtualList == null ? new ArrayList<>() : new ArrayList<>(virtualList));
        intent.putExtra("id", cardId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        String cardId = getIntent().getStringExtra("id");
        List<GoodsTemplateBean.VirtualListBean> cards = getIntent().getParcelableArrayListExtra("list");
        adapter = new BaseQuickAdapter<GoodsTemplateBean.VirtualListBean, BaseViewHolder>(R.layout.item_goods_dispatch, cards) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsTemplateBean.VirtualListBean item) {
                IconRadioButton radio = (IconRadioButton) helper.getView(R.id.dispatch_item);
                radio.setText(item.name);
                // item.id must be non-null; a null cardId simply leaves every row unchecked.
                radio.setChecked(item.id.equals(cardId));
                // The checked flag is ignored: any change posts, so unchecking a row also returns
                // that row.
                radio.setOnCheckChangeListener(checked -> {
                    EventBus.getDefault().post(new CardEvent(item.id, item.name));
                    finish();
                });
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commonlist;
    }

    @Override
    protected String getTitleText() {
        return "选择卡密库";
    }

    @Override
    protected boolean isPageable() {
        // All cards arrive in the intent, so the list has no further pages to load.
        return false;
    }
}
