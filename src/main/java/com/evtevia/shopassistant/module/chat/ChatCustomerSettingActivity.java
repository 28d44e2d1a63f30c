/*
 * Loads the agent's chat settings from the server, shows them as labels and switches, and saves
 * each change back as a single-key request. Listeners are attached only after the first load has
 * filled the forms, so filling them does not trigger saves. Assignment options (choose, priority,
 * not_bind_customer, rule, queue) go through saveSettings, and system options (order_notice,
 * receive_wechat) go through saveSettingsAndNotify. The two rules are picked on separate screens
 * and come back through onActivityResult, which saves them the same way. dispatchRule and
 * queueRule hold the current values shared by the display, those screens and the saves.
 */
package com.evtevia.shopassistant.module.chat;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.easy.module.customerview.form.FormLayout;
import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.chat.CustomerSetting;
import com.evtevia.shopassistant.event.chat.NewOrderNoticeSwitchEvent;
import com.evtevia.shopassistant.utils.PromptManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChatCustomerSettingActivity extends BaseActivity {

    @BindView(R.id.formDispatchRules)
    FormLayout formDispatchRules;
    @BindView(R.id.formQueueRule)
    FormLayout formQueueRule;
    @BindView(R.id.formSelectCustomer)
    FormLayout formSelectCustomer;
    @BindView(R.id.formRecentContact)
    FormLayout formRecentContact;
    @BindView(R.id.formAppointCustomer)
    FormLayout formAppointCustomer;
    @BindView(R.id.formReceiveWechat)
    FormLayout formReceiveWechat;
    @BindView(R.id.formNewOrder)
    FormLayout formNewOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_customer_setting;
    }

    @Override
    protected String getTitleText() {
        return "客服设置";
    }

    /**
     * Left empty on purpose: listeners are added in initSettingListeners only after the settings
     * load, so setting the first values does not fire save requests.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() throws NullPointerException {
        ChatServiceApi
                .getCustomerSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<CustomerSetting>() {
                    @Override
                    public void onSuccess(CustomerSetting result) {
                        PromptManager.dismissLoading();
                        showSettings(result);
                    }
                });


    }

    /**
     * Maps numbers to UI state: rule 0 is 接待余量模式 and any other value 平均分配模式, queue 0 is 等待优先 and
     * any other 最新优先. Each switch is on when its flag is 1, except the appoint-customer switch,
     * which is on when not_bind_customer is 0.
     */
    private void showSettings(CustomerSetting result) {
        dispatchRule = result.settings.assign.rule;
        queueRule = result.settings.assign.queue;
        formDispatchRules.setDescText(dispatchRule == 0 ? "接待余量模式" : "平均分配模式");
        formQueueRule.setDescText(queueRule == 0 ? "等待优先" : "最新优先");
        formSelectCustomer.setSwitchSelected(result.settings.assign.choose == 1);
        formRecentContact.setSwitchSelected(result.settings.assign.priority == 1);
        formAppointCustomer.setSwitchSelected(result.settings.assign.not_bind_customer == 0);
        formReceiveWechat.setSwitchSelected(result.settings.system.receive_wechat == 1);
        formNewOrder.setSwitchSelected(result.settings.system.order_notice == 1);
        // Called last, so the setSwitchSelected calls above run before any change listener exists.
        initSettingListeners();

    }

    private void initSettingListeners() {
        formDispatchRules.setOnFormClickListener(this::openDispatchRule);
        formQueueRule.setOnFormClickListener(this::openQueueRule);
        formSelectCustomer.setOnFormCheckedChangeListener(this::onChooseChanged);
        formRecentContact.setOnFormCheckedChangeListener(this::onPriorityChanged);
        formAppointCustomer.setOnFormCheckedChangeListener(this::onNotBindCustomerChanged);
        formNewOrder.setOnFormCheckedChangeListener(new FormLayout.OnFormCheckedChangeListener() {
            @Override
            public void onCheck(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends only its own key, with "1" for on and "0" for off.
                Map<String, String> saveMap = new HashMap<>();
                saveMap.put("order_notice", String.valueOf(isChecked ? 1 : 0));
                saveSettingsAndNotify(saveMap);
            }
        });
        formReceiveWechat.setOnFormCheckedChangeListener(new FormLayout.OnFormCheckedChangeListener() {
            @Override
            public void onCheck(CompoundButton buttonView, boolean isChecked) {
                Map<String, String> saveMap = new HashMap<>();
                saveMap.put("receive_wechat", String.valueOf(isChecked ? 1 : 0));
                saveSettingsAndNotify(saveMap);
            }
        });
    }


    private void openDispatchRule(View v) {
        // Passes the current rule so the rule screen can start from it.
        CustomerDispatchRuleActivity.start(this, dispatchRule);

    }

    private void openQueueRule(View v) {
        QueueRuleSettingActivity.start(this, queueRule);
    }

    private void onChooseChanged(CompoundButton buttonView, boolean isChecked) {
        Map<String, String> saveMap = new HashMap<>();
        saveMap.put("choose", String.valueOf(isChecked ? 1 : 0));
        saveSettings(saveMap);
    }

    private void onPriorityChanged(CompoundButton buttonView, boolean isChecked) {
        Map<String, String> saveMap = new HashMap<>();
        saveMap.put("priority", String.valueOf(isChecked ? 1 : 0));
        saveSettings(saveMap);
    }

    private void onNotBindCustomerChanged(CompoundButton buttonView, boolean isChecked) {
        Map<String, String> saveMap = new HashMap<>();
        // Inverted to match the display: turning the switch on sends not_bind_customer=0, and
        // turning it off sends 1.
        saveMap.put("not_bind_customer", String.valueOf(isChecked ? 0 : 1));
        saveSettings(saveMap);
    }

    /**
     * Sends the assignment map; on success it hides any loading prompt and shows a toast.
     */
    private void saveSettings(Map<String, String> saveMap) {
        ChatServiceApi
                .setAssignSettings(saveMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        PromptManager.dismissLoading();
                        ToastUtils.showLong("操作成功");
                    }
                });
    }

    private void saveSettingsAndNotify(Map<String, String> saveMap) {


        ChatServiceApi
                .setSystemSettings(saveMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        PromptManager.dismissLoading();
                        ToastUtils.showLong("操作成功");
                        // Only an order_notice change is posted to the default EventBus, carrying
                        // true when the saved value is "1", so subscribers can follow the new
                        // state.
                        if (saveMap.containsKey("order_notice")) {
                            EventBus.getDefault().post(new NewOrderNoticeSwitchEvent("1".equals(saveMap.get("order_notice"))));
                        }
                    }
                });
    }

    /**
     * Hold the last loaded or picked values; both stay 0 until the settings load.
     */
    int dispatchRule = 0;
    int queueRule = 0;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, leaving the old rule and label in place.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1001) {
            // A missing rule extra reads as 0. The label changes at once, before the save request
            // returns.
            dispatchRule = data.getIntExtra("rule", 0);
            formDispatchRules.setDescText(dispatchRule == 0 ? "接待余量模式" : "平均分配模式");
            Map<String, String> saveMap = new HashMap<>();
            saveMap.put("rule", String.valueOf(dispatchRule));
            saveSettings(saveMap);
        } else if (requestCode == 1002) {
            // Same flow for the queue rule, which is saved under the queue key.
            queueRule = data.getIntExtra("rule", 0);
            formQueueRule.setDescText(queueRule == 0 ? "等待优先" : "最新优先");
            Map<String, String> saveMap = new HashMap<>();
            saveMap.put("queue", String.valueOf(queueRule));
            saveSettings(saveMap);
        }
    }
}
