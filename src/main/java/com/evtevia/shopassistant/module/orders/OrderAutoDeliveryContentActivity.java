/*
 * Shows a read-only block of delivery content passed in by launch. launch starts the screen for a
 * result with request code 1001, so the caller can match that code in onActivityResult.
 */
package com.evtevia.shopassistant.module.orders;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;

public class OrderAutoDeliveryContentActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView tvContent;
    private String content = "";

    public static void launch(Activity context, String content) {
        Intent intent = new Intent(context, OrderAutoDeliveryContentActivity.class);
        intent.putExtra("content", content);
        context.startActivityForResult(intent, 1001);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_auto_delivery_content;
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when no content extra was set, replacing the empty default;
        // setText then shows empty text.
        content = getIntent().getStringExtra("content");
        tvContent.setText(content);
    }

    @Override
    protected void loadData() throws NullPointerException {

    }

    @Override
    protected String getTitleText() {
        return "发货内容";
    }

}
