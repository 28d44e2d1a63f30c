/*
 * Edits one detail row per combination of the stored spec values. initData builds the combinations
 * as joined id and title pairs, and reuses a stored option whose spec key matches or creates a
 * fresh one. It then inflates one row per option into container, in the same order as options.
 * onSaveClick relies on that shared index to read each row's fields back, validates them, and
 * persists the whole list. A non-null virtualList switches on card mode, which shows a card picker
 * per row, skips the stock check and requires a card.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.bean.goods.OptionsBean;
import com.evtevia.shopassistant.bean.goods.SpecsBean;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The price, stock and code (and, for card goods, the card library) of each option, one option
 * per combination of the stored specs' values. Stored options are kept by their spec value ids;
 * saving writes the list back through SpManager.saveSkuDetail.
 */
public class GoodsSkuDetailEditActivity extends BaseActivity {
    /**
     * Index i here and child i of container are the same option; saving depends on this pairing.
     */
    private final List<OptionsBean> options = new ArrayList<>();
    /**
     * Null when the "cards" extra is absent, which means non-card mode.
     */
    private List<GoodsTemplateBean.VirtualListBean> virtualList;
    private LinearLayout container;

    /**
     * The extra is added only for a non-null list, so a null list reads back as null and keeps
     * card mode off.
     */
    public static void start(Context context, List<GoodsTemplateBean.VirtualListBean> virtualList, boolean isActivityGoods) {
        Intent intent = new Intent(context, GoodsSkuDetailEditActivity.class);
        if (virtualList != null) {
            intent.putParcelableArrayListExtra("cards", new ArrayList<>(virtualList));
        }
        intent.putExtra("isActivityGoods", isActivityGoods);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        tvRight.setText("保存");
        tvRight.setVisibility(View.VISIBLE);
        // The save action lives in the title bar's right text view.
        tvRight.setOnClickListener(this::onSaveClick);
    }

    @Override
    protected void initData() {
        container = findViewById(R.id.ll_sku_detail_container);
        virtualList = getIntent().getParcelableArrayListExtra("cards");
        boolean isActivityGoods = getIntent().getBooleanExtra("isActivityGoods", false);
        List<OptionsBean> stored = SpManager.getSkuDetail();
        // every combination of the specs' values, e.g. 红/蓝 x S/M gives 红+S, 红+M, 蓝+S, 蓝+M
        List<SpecsBean> specs = SpManager.getSpecsList();
        // Each entry holds the joined value ids and the joined titles of one combination.
        List<String[]> combos = new ArrayList<>();
        // The empty seed pair is added only when specs exist; with no specs, combos stays empty
        // and no rows are built.
        if (specs.size() > 0) {
            combos.add(new String[]{"", ""});
        }
        for (SpecsBean spec : specs) {
            List<String[]> next = new ArrayList<>();
            for (String[] combo : combos) {
                for (SpecsBean item : spec.items) {
                    // The first value contributes its id alone, and later ones are joined with "_"
                    // for ids and "+" for titles; ids 3,4 then 7,8 give 3_7, 3_8, 4_7, 4_8.
                    next.add(new String[]{combo[0].isEmpty() ? item.id : combo[0] + "_" + item.id,
                            combo[1].isEmpty() ? item.title : combo[1] + "+" + item.title});
                }
            }
            // A spec with no items makes next empty, which wipes out all combinations.
            combos = next;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String[] combo : combos) {
            OptionsBean option = new OptionsBean();
            option.virtual_card_id = "0";
            // Matches on either specs or mySpectId; if several stored options match, the last one
            // wins.
            for (OptionsBean old : stored) {
                if (combo[0].equals(old.specs) || combo[0].equals(old.mySpectId)) {
                    // The stored object is reused, so the row edits its previous price, stock,
                    // code and card.
                    option = old;
                }
            }
            // The current key and title overwrite the stored ones, so a renamed value shows its
            // new title.
            option.mySpectId = combo[0];
            option.title = combo[1];
            options.add(option);

            View row = inflater.inflate(R.layout.item_goods_sku_detail, container, false);
            ((TextView) row.findViewById(R.id.tv_option_title)).setText(option.title);
            EditText etPrice = row.findViewById(R.id.et_option_price);
            etPrice.setText(option.price);
            // Price is locked for activity goods but still checked as a number on save, so the
            // stored price must already be valid.
            etPrice.setEnabled(!isActivityGoods);
            ((EditText) row.findViewById(R.id.et_option_stock)).setText(option.stock);
            ((EditText) row.findViewById(R.id.et_option_sn)).setText(option.sn);
            TextView tvCard = row.findViewById(R.id.tv_option_card);
            if (virtualList != null) {
                tvCard.setVisibility(View.VISIBLE);
                tvCard.setText(TextUtils.isEmpty(option.cardName) ? "请选择卡密库" : option.cardName);
                // A final copy for the lambda, because option is reassigned in the loop.
                OptionsBean picked = option;
                tvCard.setOnClickListener(v -> pickCard(picked, tvCard));
            }
            container.addView(row);
        }
    }

    /**
     * The names are listed in virtualList order, so the dialog position indexes straight into
     * virtualList.
     */
    private void pickCard(OptionsBean option, TextView tvCard) {
        List<String> names = new ArrayList<>();
        for (GoodsTemplateBean.VirtualListBean card : virtualList) {
            names.add(card.name);
        }
        new MaterialDialog.Builder(mContext)
                .title("请选择")
                .items(names)
                .itemsCallback((dialog, v, position, text) -> {
                    // Setting cardName is what satisfies the card check in onSaveClick.
                    option.virtual_card_id = virtualList.get(position).id;
                    option.cardName = text.toString();
                    tvCard.setText(text);
                }).show();
    }

    private void onSaveClick(View view) {
        for (int i = 0; i < options.size(); i++) {
            // Assumes the container holds only the rows added in initData, in the same order as
            // options.
            View row = container.getChildAt(i);
            OptionsBean option = options.get(i);
            // Fields are written into the option before they are validated, so earlier rows keep
            // their edits in memory even when a later row fails.
            option.price = ((EditText) row.findViewById(R.id.et_option_price)).getText().toString();
            option.stock = ((EditText) row.findViewById(R.id.et_option_stock)).getText().toString();
            option.sn = ((EditText) row.findViewById(R.id.et_option_sn)).getText().toString();
            // Stops at the first invalid row and names that row's title in the toast; nothing is
            // saved then.
            if (!MyStringUtils.isNumber(option.price)) {
                PromptManager.showToast("请输入" + option.title + "的正确价格");
                return;
            }
            // Stock is checked only outside card mode.
            if (virtualList == null && !MyStringUtils.isNumber(option.stock)) {
                PromptManager.showToast("请输入" + option.title + "的正确库存");
                return;
            }
            if (virtualList != null && TextUtils.isEmpty(option.cardName)) {
                PromptManager.showToast("请选择" + option.title + "的卡密库");
                return;
            }
        }
        // Persists every option, including reused stored ones, in combination order.
        SpManager.saveSkuDetail(options);
        PromptManager.showSuccess("保存成功");
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_sku_detail;
    }

    @Override
    protected String getTitleText() {
        return "规格明细";
    }
}
