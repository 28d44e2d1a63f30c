/*
 * Lets the user pick one form from a list that the caller hands over in the intent, and returns
 * the pick by event. initData builds the adapter straight from the intent extras, marking the row
 * whose id equals the current form id. Any change to a row's check state posts a GoodsFormEvent
 * and finishes the screen, so at most one change is handled per visit. There is no network load,
 * and paging is off.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.event.GoodsFormEvent;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks the goods' form from the template's form list. Checking a row posts its GoodsFormEvent;
 * unchecking the chosen row posts an empty one, which clears the choice.
 */
public class GoodsFormEditActivity extends BaseListActivity<GoodsTemplateBean.FormListBean> {

    /**
     * A null list is sent as an empty ArrayList, so initData always gets a list back; the copy is
     * needed because the extra must be an ArrayList.
     */
    public static void start(Context context, List<GoodsTemplateBean.FormListBean> formList, String formId) {
        Intent intent = new Intent(context, GoodsFormEditActivity.class);
        intent.putParcelableArrayListExtra("list", formList == null ? new ArrayList<>() : new ArrayList<>(formList));
        intent.putExtra("id", formId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        String formId = getIntent().getStringExtra("id");
        List<GoodsTemplateBean.FormListBean> formList = getIntent().getParcelableArrayListExtra("list");
        // The adapter gets the list exactly as it came from the intent, so the rows appear in the
        // caller's order.
        adapter = new BaseQuickAdapter<GoodsTemplateBean.FormListBean, BaseViewHolder>(R.layout.item_goods_dispatch, formList) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsTemplateBean.FormListBean item) {
                IconRadioButton radio = (IconRadioButton) helper.getView(R.id.dispatch_item);
                radio.setText(item.name);
                // A null formId matches no row, so nothing starts checked.
                radio.setChecked(item.id.equals(formId));
                // Either direction of the change ends in onFormPicked, which finishes the screen.
                radio.setOnCheckChangeListener(checked -> onFormPicked(checked ? item : new GoodsTemplateBean.FormListBean()));
            }
        };
    }

    /**
     * Passes the id and name unchanged, so picking "clear" sends whatever the new bean's fields
     * default to.
     */
    private void onFormPicked(GoodsTemplateBean.FormListBean form) {
        EventBus.getDefault().post(new GoodsFormEvent(form.id, form.name));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commonlist;
    }

    @Override
    protected String getTitleText() {
        return "选择表单";
    }

    /**
     * The whole list arrives at once through the intent, so there is nothing to page.
     */
    @Override
    protected boolean isPageable() {
        return false;
    }
}
