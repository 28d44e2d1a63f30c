/*
 * Unbinder for the queue rule screen that wires its two IconRadioButton fields to views in the
 * given root and clears them again. Each lookup throws when the id is missing or has another type.
 * unbind sets the target to null first, so calling it again throws IllegalStateException.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.weight.IconRadioButton;

public class QueueRuleSettingActivity_ViewBinding implements Unbinder {
    private QueueRuleSettingActivity target;

    @UiThread
    public QueueRuleSettingActivity_ViewBinding(QueueRuleSettingActivity target, View source) {
        this.target = target;

        // Both ids must be present; a failure on the first leaves the second field unset.
        target.iconRadioWaitFirst = Utils.findRequiredViewAsType(source, R.id.iconRadioWaitFirst, "field 'iconRadioWaitFirst'", IconRadioButton.class);
        target.iconRadioNewestFirst = Utils.findRequiredViewAsType(source, R.id.iconRadioNewestFirst, "field 'iconRadioNewestFirst'", IconRadioButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        QueueRuleSettingActivity target = this.target;
        // A second unbind reaches this check, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconRadioWaitFirst = null;
        target.iconRadioNewestFirst = null;
    }
}
