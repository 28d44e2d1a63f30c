package com.evtevia.shopassistant.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.weight.IconRadioButton;

public class CustomerDispatchRuleActivity extends BaseActivity {

    @BindView(R.id.iconRadioSurplus) IconRadioButton iconRadioSurplus;
    @BindView(R.id.iconRadioAverage) IconRadioButton iconRadioAverage;

    public static void start(Activity context,int rule){
        Intent intent = new Intent(context, CustomerDispatchRuleActivity.class);
        intent.putExtra("rule",rule);
        context.startActivityForResult(intent, 1001);
    }

    @Override
    protected void initView(){
        findViewById(R.id.lin_surplus_mode).setOnClickListener(this::onSurplusModeClick);
        findViewById(R.id.lin_average).setOnClickListener(this::onAverageModeClick);
    }

    private void onSurplusModeClick(View view){
        Intent result = new Intent();
        result.putExtra("rule", 0);
        setResult(RESULT_OK, result);
        finish();
    }

    private void onAverageModeClick(View view){
        Intent result = new Intent();
        result.putExtra("rule", 1);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void initData() throws NullPointerException{
        int rule = getIntent().getIntExtra("rule", 0);
        iconRadioSurplus.setChecked(rule == 0);
        iconRadioAverage.setChecked(rule == 1);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_chat_customer_dispatch_rule;
    }

    @Override
    protected String getTitleText(){
        return "分配规则";
    }
}
