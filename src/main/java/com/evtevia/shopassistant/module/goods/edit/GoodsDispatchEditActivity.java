/*
 * Shows the dispatch templates plus a trailing fixed-price row and returns one pick: tapping any
 * row, or confirming a new fixed price, posts a GoodsCategorySelectEvent with the row's id and
 * name and finishes. The current fixed price is held in price, seeded from the "price" extra and
 * replaced through the input dialog.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.goods.GoodsCategorySelectEvent;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks the dispatch template, or the fixed price (the last row, id "-1", whose price is changed
 * with 修改). The choice goes back as a GoodsCategorySelectEvent; for the fixed price its name is
 * "title,price".
 */
public class GoodsDispatchEditActivity extends BaseListActivity<GoodsTemplateBean.DispatchListBean> {
    /**
     * Shown on the fixed row and appended to that row's name when it is picked.
     */
    private String price;

    public static void start(Context context, List<GoodsTemplateBean.DispatchListBean> dispatchList, String dispatchId, String dispatchPrice) {
        Intent intent = new Intent(context, GoodsDispatchEditActivity.class);
        // Null becomes an empty list so initData() can still append the fixed row.
        intent.putParcelableArrayListExtra("list", dispatchList == null ? new ArrayList<>() : new ArrayList<>(dispatchList));
        intent.putExtra("id", dispatchId);
        intent.putExtra("price", dispatchPrice);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        String dispatchId = getIntent().getStringExtra("id");
        price = getIntent().getStringExtra("price");
        List<GoodsTemplateBean.DispatchListBean> rows = getIntent().getParcelableArrayListExtra("list");
        GoodsTemplateBean.DispatchListBean fixed = new GoodsTemplateBean.DispatchListBean();
        fixed.id = "-1";
        fixed.name = "统一运费";
        // Appended last, so the fixed row sits at the bottom, after every template from the
        // intent.
        rows.add(fixed);
        adapter = new BaseQuickAdapter<GoodsTemplateBean.DispatchListBean, BaseViewHolder>(R.layout.item_goods_dispatch, rows) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsTemplateBean.DispatchListBean item) {
                IconRadioButton radio = (IconRadioButton) helper.getView(R.id.dispatch_item);
                radio.setText(item.name);
                radio.setChecked(item.id.equals(dispatchId));
                radio.setOnCheckChangeListener(checked -> onDispatchPicked(item));
                // Matched by reference to the object made above, so only this row gets the price
                // and 修改 views; other rows hide them again when a view is recycled.
                boolean isFixed = item == fixed;
                helper.setVisible(R.id.dispatch_price, isFixed);
                helper.setVisible(R.id.update, isFixed);
                if (isFixed) {
                    helper.setText(R.id.dispatch_price, "¥" + price);
                    // The dialog opens with the current price as its prefilled text.
                    helper.getView(R.id.update).setOnClickListener(v -> showPriceInput(item));
                }
            }
        };
    }

    private void showPriceInput(GoodsTemplateBean.DispatchListBean fixed) {
        new MaterialDialog.Builder(mContext)
                .title("统一运费")
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input("请输入运费", price, (dialog, input) -> {
                    // Input that MyStringUtils.isNumber rejects only shows a toast; price keeps
                    // its old value.
                    if (!MyStringUtils.isNumber(input.toString())) {
                        PromptManager.showToast("请输入正确的运费");
                        return;
                    }
                    price = input.toString();
                    // A valid price is picked at once, so the screen closes without a further tap.
                    onDispatchPicked(fixed);
                }).show();
    }

    private void onDispatchPicked(GoodsTemplateBean.DispatchListBean item) {
        // For id "-1" and price "8.5" the name is "统一运费,8.5"; other rows send their plain name.
        String name = "-1".equals(item.id) ? item.name + "," + price : item.name;
        EventBus.getDefault().post(new GoodsCategorySelectEvent(item.id, name));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commonlist;
    }

    @Override
    protected String getTitleText() {
        return "运费设置";
    }

    @Override
    protected boolean isPageable() {
        return false;
    }
}
