/*
 * Shows one goods item from its intent extras and sends either an agree or a refuse request for
 * its "id"; the "isRefuse" extra fixes which action the screen offers, and a successful reply ends
 * the screen with RESULT_OK.
 */
package com.evtevia.shopassistant.module.goods;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.module.image.ImageLoader;
import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.Config;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.goods.GoodsServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.utils.PromptManager;

/**
 * A merchant goods item waiting for audit: agrees to it, or refuses it with a reason
 * (extra isRefuse). Started for result by GoodsEditActivity; RESULT_OK once the server took it.
 */
public class GoodsAuditDetailActivity extends BaseActivity {
    /**
     * Read once in initViews(); it decides the reason field's visibility, the button label and
     * which request onSubmitClick() sends.
     */
    private boolean isRefuse;
    private EditText etReason;

    @Override
    protected void initViews() {
        isRefuse = getIntent().getBooleanExtra("isRefuse", false);
        // The image address is the attachment root followed by the thumb extra exactly as given;
        // the price extra is shown after a ¥ sign, so "9.90" reads "¥9.90".
        ImageLoader.getInstance().load(Config.ApiConfig.attachmentRoot + getIntent().getStringExtra("thumb"))
                .into((ImageView) findViewById(R.id.iv_audit_thumb));
        ((TextView) findViewById(R.id.tv_audit_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_audit_price)).setText("¥" + getIntent().getStringExtra("price"));
        ((TextView) findViewById(R.id.tv_audit_time)).setText("提交时间：" + getIntent().getStringExtra("audit_time"));
        // The reason field is looked up even when hidden, because onSubmitClick() reads its text
        // for both actions.
        etReason = findViewById(R.id.et_refuse_reason);
        etReason.setVisibility(isRefuse ? View.VISIBLE : View.GONE);
        TextView tvSubmit = findViewById(R.id.tv_audit_submit);
        tvSubmit.setText(isRefuse ? "拒绝" : "通过");
        tvSubmit.setOnClickListener(this::onSubmitClick);
    }

    @Override
    protected void initData() {
    }

    private void onSubmitClick(View view) {
        String id = getIntent().getStringExtra("id");
        String reason = etReason.getText().toString();
        // Only a refusal needs a reason; an agree request ignores whatever the hidden field holds.
        if (isRefuse && TextUtils.isEmpty(reason)) {
            PromptManager.showToast("请输入拒绝原因");
            return;
        }
        PromptManager.showLoading(mContext);
        (isRefuse ? GoodsServiceApi.refuseGoods(id, reason) : GoodsServiceApi.agreeGoods(id, "0"))
                .subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        PromptManager.dismissLoading();
                        // error 0 means the server accepted the action; any other value keeps the
                        // screen open and shows the server's message so the user can try again.
                        if (response.error == 0) {
                            PromptManager.showSuccess("操作成功");
                            // The result is set before finish() so the starting activity receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            PromptManager.showError(response.message);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_audit_detail;
    }

    @Override
    protected String getTitleText() {
        return "商品审核";
    }
}
