/*
 * Unbinder for the conversation list fragment that sets and clears its order-notice layout and
 * unread count text. Both lookups fail if the layout lacks the id or the view has another type. A
 * binding may be unbound only once, because the target is cleared first.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class ConversationListFragment_ViewBinding implements Unbinder {
    private ConversationListFragment target;

    @UiThread
    public ConversationListFragment_ViewBinding(ConversationListFragment target, View source) {
        this.target = target;

        // relOrderNotice must be a RelativeLayout and txtUnReadCount a TextView, or the cast check
        // throws.
        target.relOrderNotice = Utils.findRequiredViewAsType(source, R.id.relOrderNotice, "field 'relOrderNotice'", RelativeLayout.class);
        target.txtUnReadCount = Utils.findRequiredViewAsType(source, R.id.txtUnReadCount, "field 'txtUnReadCount'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ConversationListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are nulled, fragment code that touches the views after unbind gets null.
        target.relOrderNotice = null;
        target.txtUnReadCount = null;
    }
}
