/*
 * ButterKnife Unbinder for the chat customer settings screen. The constructor looks up seven
 * FormLayout views by id in the given root and stores them in the activity's fields.
 * Utils.findRequiredViewAsType throws when a view is missing or has another type, so the layout
 * must contain all seven ids. unbind nulls those fields again and may run only once per binding.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.easy.module.customerview.form.FormLayout;
import com.evtevia.shopassistant.R;

public class ChatCustomerSettingActivity_ViewBinding implements Unbinder {
    private ChatCustomerSettingActivity target;

    @UiThread
    public ChatCustomerSettingActivity_ViewBinding(ChatCustomerSettingActivity target, View source) {
        this.target = target;

        // Lookups run in this order; if one throws, construction stops and the fields after it
        // keep their previous values.
        target.formDispatchRules = Utils.findRequiredViewAsType(source, R.id.formDispatchRules, "field 'formDispatchRules'", FormLayout.class);
        target.formQueueRule = Utils.findRequiredViewAsType(source, R.id.formQueueRule, "field 'formQueueRule'", FormLayout.class);
        target.formSelectCustomer = Utils.findRequiredViewAsType(source, R.id.formSelectCustomer, "field 'formSelectCustomer'", FormLayout.class);
        target.formRecentContact = Utils.findRequiredViewAsType(source, R.id.formRecentContact, "field 'formRecentContact'", FormLayout.class);
        target.formAppointCustomer = Utils.findRequiredViewAsType(source, R.id.formAppointCustomer, "field 'formAppointCustomer'", FormLayout.class);
        target.formReceiveWechat = Utils.findRequiredViewAsType(source, R.id.formReceiveWechat, "field 'formReceiveWechat'", FormLayout.class);
        target.formNewOrder = Utils.findRequiredViewAsType(source, R.id.formNewOrder, "field 'formNewOrder'", FormLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChatCustomerSettingActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored target before the fields makes any repeated call fail fast.
        this.target = null;

        // The activity no longer holds its views after unbind, so any code still reading these
        // fields gets null.
        target.formDispatchRules = null;
        target.formQueueRule = null;
        target.formSelectCustomer = null;
        target.formRecentContact = null;
        target.formAppointCustomer = null;
        target.formReceiveWechat = null;
        target.formNewOrder = null;
    }
}
