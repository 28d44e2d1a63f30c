/*
 * Lets the user pick one of four fixed product statuses, the last of which, a timed listing,
 * carries an editable start time. The status code and time arrive in the Intent built by start();
 * the matching row begins checked and is copied into selectedStatus. Checking a row unchecks every
 * attached row and rewrites selectedStatus, unchecking clears it, and the date picker on the last
 * row updates startTime. Save requires a selection, attaches startTime when the code is "3", posts
 * the GoodsStatusBean on EventBus and closes.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.event.GoodsStatusBean;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.weight.IconRadioButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class GoodsStatusEditActivity extends BaseListActivity {
    /**
     * Text in dateFormat's yyyy-MM-dd HH:mm pattern; parsed into the picker and attached to the
     * posted bean on save.
     */
    private String startTime;
    private String statusCode;
    private SimpleDateFormat dateFormat;

    /**
     * Null means nothing is picked, which blocks saving.
     */
    private GoodsStatusBean selectedStatus;

    public static void start(Context context, String startTime, String statusCode) {
        Intent intent = new Intent(context, GoodsStatusEditActivity.class);
        intent.putExtra("time", startTime);
        intent.putExtra("code", statusCode);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Intent intent = getIntent();
        startTime = intent.getStringExtra("time");
        statusCode = intent.getStringExtra("code");
        // A missing or empty time falls back to the current moment formatted with dateFormat.
        if (TextUtils.isEmpty(startTime)) {
            startTime = dateFormat.format(new Date());
        }

        final List<GoodsStatusBean> statusList = new ArrayList<>();

        statusList.add(new GoodsStatusBean("1", "上架售卖"));
        statusList.add(new GoodsStatusBean("2", "上架隐藏"));
        statusList.add(new GoodsStatusBean("0", "放置仓库"));
        // bindItem treats the last position as the timed row, so code "3" must stay last.
        statusList.add(new GoodsStatusBean("3", "定时上架"));
        // The row of the passed-in code starts as the selection, so saving it untouched keeps it.
        for (GoodsStatusBean status : statusList) {
            if (status.id.equals(statusCode)) {
                // A copy, so the field writes in onItemChecked never alter the row beans in
                // statusList.
                selectedStatus = new GoodsStatusBean(status.id, status.title);
            }
        }

        adapter = new BaseQuickAdapter<GoodsStatusBean, BaseViewHolder>(R.layout.item_goods_dispatch, statusList) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsStatusBean bean) {
                bindItem(helper, bean);
            }

            //绑定数据
            protected void bindItem(BaseViewHolder helper, GoodsStatusBean status) {
                IconRadioButton statusBtn = (IconRadioButton) helper.getView(R.id.dispatch_item);
                TextView tvTime = (TextView) helper.getView(R.id.dispatch_price);
                int position = helper.getAdapterPosition();
                // Only the final row shows the time, arrow and update button; the else branch
                // hides them again on recycled views.
                if (position == statusList.size() - 1) {
                    TextView update = (TextView) helper.getView(R.id.update);
                    tvTime.setText(startTime);
                    helper.setVisible(R.id.dispatch_price, true);
                    helper.setVisible(R.id.arrow, true);
                    helper.setVisible(R.id.update, true);
                    update.setOnClickListener((v) -> {
                        showDatePicker(statusBtn, tvTime, v);
                    });

                } else {
                    helper.setVisible(R.id.dispatch_price, false);
                    helper.setVisible(R.id.arrow, false);
                    helper.setVisible(R.id.update, false);
                }
                statusBtn.setText(status.title);
                // The initial check state comes from the code passed in, as does the initial
                // selectedStatus.
                statusBtn.setChecked(status.id.equals(statusCode));
                statusBtn.setOnCheckChangeListener(isChecked -> {
                    onItemChecked(status, statusBtn, isChecked);
                });
            }

            private void showDatePicker(IconRadioButton statusBtn, TextView tvTime, View v) {
                DatePickDialog dialog = new DatePickDialog(mContext);
                dialog.setYearLimt(10);
                dialog.setTitle("请选择上架时间");//标题
                dialog.setType(DateType.TYPE_ALL);//设置类型
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");//设置输出格式
                try {
                    // If startTime cannot be parsed, the stack trace is printed and the picker
                    // opens without a preset date.
                    dialog.setStartDate(dateFormat.parse(startTime));//设置选中时间
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Confirming while the timed row is checked sets selectedStatus to code
                        // "3" only if nothing was selected; the new time is kept either way and
                        // read at save.
                        if (statusBtn.getChected()) {//点击确定时若当前按钮被选中则保存状态
                            if (selectedStatus == null) {
                                selectedStatus = new GoodsStatusBean("3", "定时上架");
                            }
                        }

                        startTime = dateFormat.format(date);
                        tvTime.setText(startTime);
                    }
                });
                dialog.show();
            }

            private void onItemChecked(GoodsStatusBean status, IconRadioButton statusBtn, boolean isChecked) {
                if (isChecked) {
                    //取消所有其它状态
                    int childCount = recyclerView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = recyclerView.getChildAt(i);
                        IconRadioButton statusBtnTemp = (IconRadioButton) childView.findViewById(R.id.dispatch_item);
                        statusBtnTemp.setChecked(false);
                    }

                    if (selectedStatus == null) {
                        // Reuses the current selection object, or makes a new one when the
                        // previous choice was cleared.
                        selectedStatus = new GoodsStatusBean();
                    }

                    selectedStatus.id = status.id;
                    selectedStatus.title = status.title;

                    statusBtn.setChecked(true);
                } else {
                    // Unchecking a row leaves no selection, so save warns until another row is
                    // checked.
                    selectedStatus = null;
                }
            }
        };
    }

    @Override
    protected void initViews() {
        super.initViews();
        initRecyclerView();
        attachAdapter();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        tvRight.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View view) {
        if (selectedStatus == null) {
            PromptManager.showWarning("请选择商品状态");
            return;
        }

        // Only the timed status carries the time, placed in the other field.
        if ("3".equals(selectedStatus.id)) {
            selectedStatus.other = startTime;
        }

        // The selection bean itself is posted, and the screen closes right after.
        EventBus.getDefault().post(selectedStatus);
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_commonlist;
    }

    @Override
    protected String getTitleText() {
        return "商品状态";
    }

    @Override
    protected boolean isPageable() {
        // The list is a fixed set of four rows built in initData, so paging is off.
        return false;
    }
}
