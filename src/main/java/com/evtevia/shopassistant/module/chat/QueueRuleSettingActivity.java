/*
 * Lets the user pick a queue assignment rule and returns it to the calling activity. start passes
 * the current rule in the "rule" extra, and initData checks the matching option. A click on either
 * row puts the chosen rule in the result intent with RESULT_OK and finishes. Rule 0 is the
 * wait-first option and 1 the newest-first option.
 */
package com.evtevia.shopassistant.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.weight.IconRadioButton;

/**
 * 排队分配规则设置
 */
public class QueueRuleSettingActivity extends BaseActivity {
    @BindView(R.id.iconRadioWaitFirst)
    IconRadioButton iconRadioWaitFirst;
    @BindView(R.id.iconRadioNewestFirst)
    IconRadioButton iconRadioNewestFirst;

    public static void start(Activity activity, int rule) {
        Intent starter = new Intent(activity, QueueRuleSettingActivity.class);
        starter.putExtra("rule", rule);
        // Request code 1002 identifies this result in the caller's onActivityResult.
        activity.startActivityForResult(starter, 1002);
    }

    @Override
    protected void initViews() {

        findViewById(R.id.lin_wait_first).setOnClickListener(view -> onWaitFirstClick(view));

        findViewById(R.id.lin_newest_first).setOnClickListener(view -> onNewestFirstClick(view));
    }

    private void onWaitFirstClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("rule", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onNewestFirstClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("rule", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() throws NullPointerException {
        // Defaults to 0 when the extra is absent, so the wait-first option is checked; any value
        // other than 0 or 1 leaves both options unchecked.
        int rule = getIntent().getIntExtra("rule", 0);
        iconRadioWaitFirst.setChecked(rule == 0);
        iconRadioNewestFirst.setChecked(rule == 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_queue_rule_set;
    }

    @Override
    protected String getTitleText() {
        return "排队分配规则";
    }
}
