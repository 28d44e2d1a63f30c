/*
 * Edits a product's spec list, where each spec has a name and child options, loaded from SpManager
 * and drawn as nested rows in llSkuContainer. Every structural change first runs collectInputs to
 * copy typed text into specsList, then changes the list and rebuilds all rows with
 * refreshSkuViews, so row position matches list index. Deletes write the list to storage at once
 * through saveSpecs, while adds and renames are stored only on save. Save validates strictly, may
 * clear stored SKU detail when the spec count changed, stores the list and posts a SkuEvent.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.module.utils.GsonUtil;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.goods.SpecsBean;
import com.evtevia.shopassistant.event.SkuEvent;
import com.evtevia.shopassistant.utils.CommentUtils;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoodsSkuEditActivity extends BaseActivity {

    @BindView(R.id.tv_add_sku)
    TextView tvAddSku;

    @BindView(R.id.ll_sku_container)
    LinearLayout llSkuContainer;

    @BindView(R.id.tv_add_sku_hint)
    TextView tvAddSkuHint;


    private LayoutInflater layoutInflater;
    private List<SpecsBean> specsList = null;//所有的规格数据
    /**
     * When true, collectInputs copies text without validating; every caller sets this flag just
     * before calling collectInputs, and only onSaveClick sets it false.
     */
    boolean skipNameChecks = true;
    /** Number of specs when the screen opened; deletes store the list at once. */
    private int oldSize;

    public static void start(Context context) {
        Intent starter = new Intent(context, GoodsSkuEditActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void loadData() throws NullPointerException {
        specsList = SpManager.getSpecsList();
        oldSize = specsList.size();
        // Hides the add button at once when the stored list already holds exactly three specs.
        updateAddSkuVisibility(specsList.size());
        refreshSkuViews();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.title).setPadding(0, 0, 0, 0);
        layoutInflater = LayoutInflater.from(context);
        tvRight.setText("保存");
        tvRight.setVisibility(View.VISIBLE);
        // The save action sits on the title bar's right text view supplied by BaseActivity.
        tvRight.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View view) {
        skipNameChecks = false;
        // oldSize, the number of specs when the screen opened, is compared after collectInputs to
        // decide whether stored SKU detail must be cleared.
        if (collectInputs()) {
            // An empty list means no specs: listeners get SkuEvent(false) and nothing is written
            // here, since a delete that emptied the list already called clearGoodsSku through
            // saveSpecs.
            if (specsList.size() == 0) {
                EventBus.getDefault().post(new SkuEvent(false));
            } else {
                // Compares the opening count with the edited specsList, so the detail is cleared
                // when the edits change the number of specs.
                if (oldSize != specsList.size()) {
                    SpManager.clearSkuDetail();
                }

                // The list is stored before SkuEvent(true) is posted, so storage is already
                // current when the event goes out.
                saveSpecs();
                EventBus.getDefault().post(new SkuEvent(true));
            }

            PromptManager.showSuccess("保存成功");
            finish();
        }
    }

    /**
     * With no spec left the stored entry is removed rather than written as an empty array;
     * otherwise the whole list is serialized with GsonUtil.
     */
    private void saveSpecs() {
        if (specsList.size() == 0) {
            SpManager.clearGoodsSku();
        } else {
            String json = GsonUtil.toJson(specsList, false);
            SpManager.setGoodsSku(json);
        }
    }

    //构建规格列表
    private void refreshSkuViews() {
        // Rebuilds every row from specsList; the tags set below hold list positions at build time,
        // so any change to the list's shape must be followed by this call before another tag is
        // read.
        llSkuContainer.removeAllViews();
        int skuSize = specsList.size();
        if (skuSize > 0) {
            for (int i = 0; i < skuSize; i++) {
                SpecsBean skuData = specsList.get(i);
                View itemSkuView = layoutInflater.inflate(R.layout.item_goods_sku_add, llSkuContainer, false);
                TextView tvAddChildSku = (TextView) itemSkuView.findViewById(R.id.tv_add_child_sku);

                EditText etSkuName = (EditText) itemSkuView.findViewById(R.id.et_sku_name);
                etSkuName.setText(skuData.title);
                final TextView skuNameDelete = (TextView) itemSkuView.findViewById(R.id.sku_name_del);
                // The tag is the boxed spec index, cast back to int in deleteSku.
                skuNameDelete.setTag(i);
                skuNameDelete.setOnClickListener((view) -> deleteSku(skuNameDelete, view));
                tvAddChildSku.setTag(i);

                tvAddChildSku.setOnClickListener((view) -> addChildSku(tvAddChildSku, view));

                LinearLayoutCompat childSkuContainer = (LinearLayoutCompat) itemSkuView.findViewById(R.id.ll_child_sku_container);
                List<SpecsBean> skuChilds = skuData.items;
                // A null items list is treated as a spec with no children.
                int skuChildSize = skuChilds == null ? 0 : skuChilds.size();
                if (skuChildSize > 0) {
                    for (int j = 0; j < skuChildSize; j++) {
                        SpecsBean childSkuData = skuChilds.get(j);
                        View skuChildView = layoutInflater.inflate(R.layout.item_goods_sku_child, childSkuContainer, false);
                        final TextView skuChildNameDelete = (TextView) skuChildView.findViewById(R.id.sku_child_name_del);
                        EditText etChildSkuName = (EditText) skuChildView.findViewById(R.id.et_sku_name_child);
                        etChildSkuName.setText(childSkuData.title);
                        // The child tag packs both indices as text, e.g. spec 1, child 2 gives
                        // "1,2", split apart again in deleteChildSku.
                        skuChildNameDelete.setTag(i + "," + j);
                        skuChildNameDelete.setOnClickListener((view) -> deleteChildSku(skuChildNameDelete, view));
                        childSkuContainer.addView(skuChildView);
                    }
                }

                llSkuContainer.addView(itemSkuView);
            }
        }
    }

    //删除整个sku
    private void deleteSku(TextView skuNameDelete, View v) {
        PromptManager.showConfirmDialog(this.context, "您确认删除此规格吗?", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    // Collect first, so text typed into other rows survives the rebuild.
                    skipNameChecks = true;
                    collectInputs();
                    // The tag index is still valid here because collectInputs changes only titles,
                    // never the list's shape.
                    int index = (int) skuNameDelete.getTag();
                    specsList.remove(index);
                    // Stored immediately, which is why back() compares the stored size, not
                    // specsList, with oldSize.
                    saveSpecs();

                    refreshSkuViews();
                    // Deleting from three specs to two brings the add button back.
                    updateAddSkuVisibility(specsList.size());
                }
            }
        });
    }

    //添加子项
    private void addChildSku(TextView tvAddChildSku, View v) {
        skipNameChecks = true;
        collectInputs();
        int index = (int) tvAddChildSku.getTag();

        SpecsBean skuData = specsList.get(index);
        List<SpecsBean> childSkus = skuData.items;
        // Adding stops once a spec holds ten children; the warning replaces the add.
        if (childSkus.size() == 10) {
            PromptManager.showWarning("每个规格的子规格不能超过10个");
        } else {
            SpecsBean childSku = new SpecsBean();
            // A new child gets an id of new_spec_item_ followed by six characters from
            // CommentUtils.randomString.
            childSku.id = "new_spec_item_" + CommentUtils.randomString(6);
            childSkus.add(childSku);
            refreshSkuViews();
        }
    }

    //删除子项sku
    private void deleteChildSku(TextView skuChildNameDelete, View v) {
        PromptManager.showConfirmDialog(this.context, "您确认删除此规格吗?", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    skipNameChecks = true;
                    collectInputs();//!!!先采集输入框信息

                    // Tag "1,2" splits into parentIndex 1 and childIndex 2, naming the third child
                    // of the second spec.
                    String delIndex = (String) skuChildNameDelete.getTag();
                    String[] indexs = delIndex.split(",");
                    int parentIndex = MyStringUtils.toInt(indexs[0]);
                    int childIndex = MyStringUtils.toInt(indexs[1]);
                    SpecsBean skuData = specsList.get(parentIndex);
                    // Removes by int position, so the indices must match the list as it was when
                    // the rows were built.
                    skuData.items.remove(childIndex);

                    saveSpecs();//!!!再保存
                    refreshSkuViews();//!!刷新显示
                }
            }
        });
    }

    @OnClick({R.id.tv_add_sku})
    void addSkuName() {
        skipNameChecks = true;
        collectInputs();
        // Appends a blank spec; its empty name is rejected only when saving.
        specsList.add(new SpecsBean());
        refreshSkuViews();
        updateAddSkuVisibility(specsList.size());
    }


    /**
     * Copies the text in the on-screen rows back into specsList by position, so row i must match
     * specsList.get(i). With skipNameChecks false (save only) an empty spec name or a spec with no
     * child items stops it and returns false. With skipNameChecks true it never fails. Child titles
     * are copied only when non-empty, so clearing a child field keeps its old title.
     */
    private boolean collectInputs() {
        // Walks the rows on screen rather than the list, relying on refreshSkuViews having built
        // one row per spec in list order.
        int skuSize = llSkuContainer.getChildCount();
        for (int i = 0; i < skuSize; i++) {
            View itemSkuView = llSkuContainer.getChildAt(i);
            EditText etSkuName = (EditText) itemSkuView.findViewById(R.id.et_sku_name);
            SpecsBean skuData = specsList.get(i);
            String skuName = etSkuName.getText().toString();
            if (!skipNameChecks) {
                if (TextUtils.isEmpty(skuName)) {
                    PromptManager.showWarning("请输入规格名称");
                    return false;
                }
            }
            // During non-strict collection the name is copied even when empty.
            skuData.title = skuName;

            LinearLayoutCompat childSkuContainer = (LinearLayoutCompat) itemSkuView.findViewById(R.id.ll_child_sku_container);
            int childSkuSize = childSkuContainer.getChildCount();
            List<SpecsBean> skuChilds = skuData.items;
            // The child check uses the list size, so a child whose field is blank still counts.
            if (skuChilds.size() < 1) {
                if (!skipNameChecks) {
                    PromptManager.showWarning("每个规格至少有一个子规格");
                    return false;
                }
            }
            // Child rows are matched to items by position j, in the order refreshSkuViews added
            // them.
            for (int j = 0; j < childSkuSize; j++) {
                View childSkuView = childSkuContainer.getChildAt(j);
                EditText etChildSkuName = (EditText) childSkuView.findViewById(R.id.et_sku_name_child);
                String childName = etChildSkuName.getText().toString();
                if (!TextUtils.isEmpty(childName)) {
                    skuChilds.get(j).title = childName;
                }
            }
        }

        return true;
    }

    /**
     * Exactly three specs show the hint and hide the add button; any other count, including more
     * than three, shows the button.
     */
    public void updateAddSkuVisibility(int size) {
        if (size == 3) {
            tvAddSkuHint.setVisibility(View.VISIBLE);
            tvAddSku.setVisibility(View.GONE);
        } else {
            tvAddSkuHint.setVisibility(View.GONE);
            tvAddSku.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void back() {
        skipNameChecks = true;
        // Leaving keeps typed text without strict validation. Only the stored-size check runs
        // here: deletes have already stored the list.
        collectInputs();
        // Reads the stored list rather than specsList, so unsaved adds don't count; e.g. open with
        // 3 specs, delete one (stored size 2) and go back: the detail is cleared.
        if (oldSize != SpManager.getSpecsList().size()) {
            SpManager.clearSkuDetail();
        }

        // The base class then handles leaving the screen.
        super.back();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_skuadd;
    }

    @Override
    protected String getTitleText() {
        return "规格类型";
    }

}
