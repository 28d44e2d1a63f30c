/*
 * Changes a member's balance or credit by an amount the user enters, in the direction chosen by
 * the caller. initData reads the member data and the two flags from the intent, and submit
 * validates the amount and turns it into a signed change. After a successful request, submit posts
 * that change as a MemberBalanceScoreChangeEvent and closes. The title is built straight from the
 * same intent flags.
 */
package com.evtevia.shopassistant.module.member.detail.recharge;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.MemberServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.member.MemberInfoBean;
import com.evtevia.shopassistant.event.MemberBalanceScoreChangeEvent;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds to or deducts from a member's balance (isBalance) or credit; on success posts the change
 * as a MemberBalanceScoreChangeEvent and closes.
 */
public class MemberRechargeActivity extends BaseActivity {
    /**
     * Read as a Serializable extra, so the passed DataBean must be Serializable; its id names the
     * member in the request.
     */
    private MemberInfoBean.DataBean memberData;
    /**
     * True adds the entered amount, false deducts it.
     */
    private boolean isAdd;
    /**
     * True targets the balance, false the credit.
     */
    private boolean isBalance;
    private EditText etSum;
    private EditText etRemark;

    /**
     * The "isAdd" and "isBalance" keys are read both in getTitleText and in initData.
     */
    public static void start(Context context, MemberInfoBean.DataBean data, boolean isAdd, boolean isBalance) {
        Intent intent = new Intent(context, MemberRechargeActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("isAdd", isAdd);
        intent.putExtra("isBalance", isBalance);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_recharge;
    }

    @Override
    protected String getTitleText() {
        // Missing extras default to true, which gives the title 增加余额.
        return (getIntent().getBooleanExtra("isAdd", true) ? "增加" : "扣除")
                + (getIntent().getBooleanExtra("isBalance", true) ? "余额" : "积分");
    }

    @Override
    protected void initData() {
        memberData = (MemberInfoBean.DataBean) getIntent().getSerializableExtra("data");
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        isBalance = getIntent().getBooleanExtra("isBalance", true);
    }

    @Override
    protected void initView() {
        etSum = findViewById(R.id.et_recharge_sum);
        etRemark = findViewById(R.id.et_recharge_remark);
        findViewById(R.id.tv_recharge_confirm).setOnClickListener(v -> submit());
    }

    private void submit() {
        String sum = etSum.getText().toString().trim();
        // Rejects anything that is not a number, and also 0 or less, so "0" never reaches the
        // server.
        if (!MyStringUtils.isNumber(sum) || MyStringUtils.parseFloat(sum) <= 0) {
            PromptManager.showWarning("请输入正确的数值");
            return;
        }
        // The user enters only the amount; deducting 12.5 sends "-12.5".
        final String change = isAdd ? sum : "-" + sum;
        // The loading prompt is dismissed in the success branch below.
        PromptManager.showLoading(this);
        // The remark is sent untrimmed.
        MemberServiceApi.rechargeMember(memberData.id, change, etRemark.getText().toString(), isBalance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        PromptManager.dismissLoading();
                        PromptManager.showSuccess("操作成功");
                        // The change fills only one slot of the event, and the other is null;
                        // deducting 10 credit posts (null, "-10").
                        EventBus.getDefault().post(new MemberBalanceScoreChangeEvent(isBalance ? change : null, isBalance ? null : change));
                        finish();
                    }
                });
    }
}
