/*
 * Shows one goods item's shared values and its options, and saves a store's choice of its own
 * stock and price for that item. initData reads goodsId, which both requests in loadData and the
 * save request depend on. The two loads run independently, and each fills only its own views, so
 * they may finish in any order. save reads the checkboxes and fields back into a flat parameter
 * map, with each checkbox becoming a "1" or "0" type flag. It closes the screen only when the
 * response's error is 0.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.goods.GoodsServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.goods.GoodsBean;
import com.evtevia.shopassistant.bean.goods.GoodsStoreBean;
import com.evtevia.shopassistant.bean.goods.GoodsStoreOptionListBean;
import com.evtevia.shopassistant.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Store-mode goods editor: a store account sets its own stock and price for a goods item of the
 * head shop ("0" = use the head shop's unified value, "1" = the store's own). Saving posts an empty
 * GoodsBean so the goods lists reload.
 */
public class GoodsEditStoreActivity extends BaseActivity {
    /**
     * Comes from the "id" extra and is sent as the goods id in both loads and as goods_id in the
     * save.
     */
    private String goodsId;
    private TextView tvTitle;
    private TextView tvUnified;
    private CheckBox cbSelfStock;
    private EditText etSelfStock;
    private CheckBox cbSelfPrice;
    private EditText etSelfPrice;
    private TextView tvOptions;

    /**
     * The "id" key must match the one read in initData.
     */
    public static void startEdit(Context context, String goodsId) {
        Intent starter = new Intent(context, GoodsEditStoreActivity.class);
        starter.putExtra("id", goodsId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_edit_store;
    }

    @Override
    protected String getTitleText() {
        return "编辑门店商品";
    }

    @Override
    protected void initData() {
        goodsId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tv_store_goods_title);
        tvUnified = findViewById(R.id.tv_store_goods_unified);
        cbSelfStock = findViewById(R.id.cb_store_self_stock);
        etSelfStock = findViewById(R.id.et_store_self_stock);
        cbSelfPrice = findViewById(R.id.cb_store_self_price);
        etSelfPrice = findViewById(R.id.et_store_self_price);
        tvOptions = findViewById(R.id.tv_store_goods_options);
        // The other views are only read back inside save(), so the values sent are whatever the
        // user left in the fields.
        findViewById(R.id.tv_store_goods_save).setOnClickListener(v -> save());
    }

    @Override
    protected void loadData() {
        // Fills the title, the shared values and the two own-value inputs, independently of the
        // options request below.
        GoodsServiceApi.getStoreGoods(goodsId)
                .subscribe(new SimpleNetObserver<GoodsStoreBean>() {
                    @Override
                    public void onSuccess(GoodsStoreBean result) {
                        GoodsBean goods = result.goods;
                        tvTitle.setText(goods.title);
                        tvUnified.setText("统一库存:" + goods.stock + "  统一价格:" + goods.price);
                        // The box is checked for any stock_type other than "0", including null, so
                        // a missing type is shown (and later saved) as the store's own stock.
                        cbSelfStock.setChecked(!"0".equals(goods.stock_type));
                        etSelfStock.setText(goods.self_stock);
                        cbSelfPrice.setChecked(!"0".equals(goods.price_type));
                        etSelfPrice.setText(goods.self_price);
                    }
                });
        // Lists every option with its stock and price as read-only text in one view.
        GoodsServiceApi.getGoodsOptions(goodsId)
                .subscribe(new SimpleNetObserver<GoodsStoreOptionListBean>() {
                    @Override
                    public void onSuccess(GoodsStoreOptionListBean result) {
                        // Builds one line per option, for example "A  库存:5  价格:9\nB  库存:0
                        // 价格:12\n" for two options.
                        StringBuilder text = new StringBuilder();
                        // A null list leaves the text empty instead of throwing.
                        if (result.list != null) {
                            for (GoodsStoreOptionListBean.OptionBean option : result.list) {
                                text.append(option.title).append("  库存:").append(option.stock)
                                        .append("  价格:").append(option.price).append('\n');
                            }
                        }
                        // trim drops the newline added after the last option.
                        tvOptions.setText(text.toString().trim());
                    }
                });
    }

    private void save() {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        // A checked box maps back to "1" and an unchecked one to "0", the inverse of the load
        // mapping.
        params.put("stock_type", cbSelfStock.isChecked() ? "1" : "0");
        // Trimmed input is sent as typed, even when empty or the box is unchecked; nothing is
        // validated on the client.
        params.put("self_stock", etSelfStock.getText().toString().trim());
        params.put("price_type", cbSelfPrice.isChecked() ? "1" : "0");
        params.put("self_price", etSelfPrice.getText().toString().trim());
        GoodsServiceApi.editStoreGoods(params)
                .subscribe(new SimpleNetObserver<GoodsStoreBean>() {
                    @Override
                    public void onSuccess(GoodsStoreBean result) {
                        // Only error 0 closes the screen; any other code shows the server's
                        // message and keeps the form open for correction.
                        if (result.error == 0) {
                            PromptManager.showSuccess("保存成功");
                            EventBus.getDefault().post(new GoodsBean());
                            finish();
                        } else {
                            PromptManager.showError(result.message);
                        }
                    }
                });
    }
}
