/*
 * Unbinder for the dispatch rule screen that wires its two IconRadioButton fields to views in the
 * given root and clears them later. Each lookup throws when the id is missing or has another type.
 * unbind clears the target reference first, so it throws IllegalStateException if called again.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.weight.IconRadioButton;

public class CustomerDispatchRuleActivity_ViewBinding implements Unbinder {
    private CustomerDispatchRuleActivity target;

    @UiThread
    public CustomerDispatchRuleActivity_ViewBinding(CustomerDispatchRuleActivity target, View source) {
        this.target = target;

        // Both buttons must exist in the layout; a missing one stops binding before the second
        // field is set.
        target.iconRadioSurplus = Utils.findRequiredViewAsType(source, R.id.iconRadioSurplus, "field 'iconRadioSurplus'", IconRadioButton.class);
        target.iconRadioAverage = Utils.findRequiredViewAsType(source, R.id.iconRadioAverage, "field 'iconRadioAverage'", IconRadioButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CustomerDispatchRuleActivity target = this.target;
        // A repeated unbind lands here, since the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconRadioSurplus = null;
        target.iconRadioAverage = null;
    }
}
