/*
 * Flattens the category tree into one list, each parent followed by its children, and lets the
 * user check rows; checked ids live in checkedIds, seeded from the comma-separated "ids" extra.
 * Saving walks the flattened list so the posted LinkedHashSet follows display order, refuses an
 * empty choice, then finishes.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.goods.GoodsCategorySelectEvent;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks one or more categories (top-level ones and their children, children indented). Saving
 * posts the checked ones as a LinkedHashSet in list order.
 */
public class GoodsCategoryEditActivity extends BaseListActivity<GoodsCategorySelectEvent> {
    /**
     * Flattened rows in display order, e.g. A, A1, A2, B for parent A with children A1 and A2 and
     * childless parent B.
     */
    private final List<GoodsCategorySelectEvent> rows = new ArrayList<>();
    /**
     * Marks which rows are children so convert() can indent them.
     */
    private final Set<GoodsCategorySelectEvent> childRows = new HashSet<>();
    /**
     * Selection is kept by id, not by row: rows sharing an id are checked and unchecked together,
     * and ids from the extra that match no row stay here but are never posted.
     */
    private final Set<String> checkedIds = new HashSet<>();

    public static void start(Context context, List<GoodsTemplateBean.CateListBean> cateList, String categoryIds) {
        Intent intent = new Intent(context, GoodsCategoryEditActivity.class);
        // cateList must be non-null, since it is copied straight into a new ArrayList.
        intent.putParcelableArrayListExtra("list", new ArrayList<>(cateList));
        intent.putExtra("ids", categoryIds);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        String ids = getIntent().getStringExtra("ids");
        if (ids != null) {
            // For "3,7" this checks ids "3" and "7"; nothing is trimmed, so "3, 7" would not match
            // id "7".
            checkedIds.addAll(Arrays.asList(ids.split(",")));
        }
        List<GoodsTemplateBean.CateListBean> cateList = getIntent().getParcelableArrayListExtra("list");
        for (GoodsTemplateBean.CateListBean cate : cateList) {
            rows.add(new GoodsCategorySelectEvent(cate.id, cate.title));
            if (cate.children != null) {
                for (GoodsTemplateBean.CateListBean.ChildrenBean child : cate.children) {
                    GoodsCategorySelectEvent row = new GoodsCategorySelectEvent(child.id, child.title);
                    rows.add(row);
                    childRows.add(row);
                }
            }
        }
        adapter = new BaseQuickAdapter<GoodsCategorySelectEvent, BaseViewHolder>(R.layout.item_goods_dispatch, rows) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsCategorySelectEvent item) {
                // Padding is in raw pixels, so the indent's width on screen depends on density;
                // setting 0 for parents also clears an indent left on a recycled child view.
                helper.itemView.setPadding(childRows.contains(item) ? 60 : 0, 0, 0, 0);
                IconRadioButton radio = (IconRadioButton) helper.getView(R.id.dispatch_item);
                radio.setText(item.name);
                radio.setChecked(checkedIds.contains(item.id));
                // The listener only updates checkedIds; nothing is posted until 保存 is tapped.
                radio.setOnCheckChangeListener(checked -> {
                    if (checked) {
                        checkedIds.add(item.id);
                    } else {
                        checkedIds.remove(item.id);
                    }
                });
            }
        };
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        tvRight.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View view) {
        LinkedHashSet<GoodsCategorySelectEvent> picked = new LinkedHashSet<>();
        for (GoodsCategorySelectEvent row : rows) {
            // Iterating rows rather than checkedIds keeps display order and drops ids that have no
            // row.
            if (checkedIds.contains(row.id)) {
                picked.add(row);
            }
        }
        if (picked.isEmpty()) {
            PromptManager.showWarning("请选择商品分类");
            return;
        }
        EventBus.getDefault().post(picked);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commonlist;
    }

    @Override
    protected String getTitleText() {
        return "商品分类";
    }

    @Override
    protected boolean isPageable() {
        return false;
    }
}
