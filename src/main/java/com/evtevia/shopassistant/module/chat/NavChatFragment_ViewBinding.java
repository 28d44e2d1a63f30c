/*
 * Connects NavChatFragment's layout to the fields marked with @BindView in that fragment and sends
 * taps on the search icon to its onClick. The constructor must receive the view that holds every
 * listed id; each lookup is required, so binding stops at the first missing or mistyped view.
 * unbind() is the reverse: it nulls its fragment reference first, which makes a second call throw,
 * then clears every bound field and detaches the search listener.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.easy.module.customerview.IconFontTextView;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.weight.textplustab.TextPlusTabLayout;

/**
 * Binds NavChatFragment's views and the search-icon click; unbind() may run only once.
 */
public class NavChatFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled at the start of unbind(); the null check there relies on
     * it.
     */
    private NavChatFragment target;

    /**
     * Held only so unbind() can remove its listener; the fragment keeps no field for the search
     * icon.
     */
    private View searchView;

    @UiThread
    public NavChatFragment_ViewBinding(final NavChatFragment target, View source) {
        this.target = target;

        View view;
        // Utils.findRequiredViewAsType fails when the id is absent from source or the view has another type; the quoted
        // text only names the field in that failure.
        target.mPlusTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tab, "field 'mPlusTabLayout'", TextPlusTabLayout.class);
        target.vpConversation = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vpConversation'", ViewPager.class);
        target.linWorkStatus = Utils.findRequiredViewAsType(source, R.id.lin_work_status, "field 'linWorkStatus'", LinearLayout.class);
        target.iconTxtStatus = Utils.findRequiredViewAsType(source, R.id.iconTxt_status, "field 'iconTxtStatus'", IconFontTextView.class);
        target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtStatus'", TextView.class);
        target.txtMaxAccessDesc = Utils.findRequiredViewAsType(source, R.id.txt_mac_access_desc, "field 'txtMaxAccessDesc'", TextView.class);
        target.txtMaxCount = Utils.findRequiredViewAsType(source, R.id.txt_max_count, "field 'txtMaxCount'", TextView.class);
        target.txtQueueCount = Utils.findRequiredViewAsType(source, R.id.txt_waiting_count, "field 'txtQueueCount'", TextView.class);
        target.linConversation = Utils.findRequiredViewAsType(source, R.id.lin_conversation, "field 'linConversation'", LinearLayout.class);
        target.linAccess = Utils.findRequiredViewAsType(source, R.id.lin_access_count, "field 'linAccess'", LinearLayout.class);
        target.linQueue = Utils.findRequiredViewAsType(source, R.id.lin_queue, "field 'linQueue'", LinearLayout.class);
        target.txtSetting = Utils.findRequiredViewAsType(source, R.id.iconTxt_setting, "field 'txtSetting'", IconFontTextView.class);
        target.clStopReceive = Utils.findRequiredViewAsType(source, R.id.cl_stop_receive, "field 'clStopReceive'", ConstraintLayout.class);
        target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
        target.rlPcOnline = Utils.findRequiredViewAsType(source, R.id.rlPcOnline, "field 'rlPcOnline'", RelativeLayout.class);
        target.tvNotCustomerError = Utils.findRequiredViewAsType(source, R.id.tvNotCustomerError, "field 'tvNotCustomerError'", TextView.class);
        target.tvNotCustomerError1 = Utils.findRequiredViewAsType(source, R.id.tvNotCustomerError1, "field 'tvNotCustomerError1'", TextView.class);
        target.rlNotCustomerError = Utils.findRequiredViewAsType(source, R.id.rlNotCustomer, "field 'rlNotCustomerError'", RelativeLayout.class);
        // The quoted text names the method only for a failure message; the click actually reaches
        // onClick through the listener below.
        view = Utils.findRequiredView(source, R.id.iconTxt_search, "method 'onClick'");
        searchView = view;
        // The debouncing listener ignores repeat taps until the main thread re-enables clicks, so
        // a double tap opens the search screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy keeps the fragment reachable for clearing its fields after this.target is
        // nulled.
        NavChatFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlusTabLayout = null;
        target.vpConversation = null;
        target.linWorkStatus = null;
        target.iconTxtStatus = null;
        target.txtStatus = null;
        target.txtMaxAccessDesc = null;
        target.txtMaxCount = null;
        target.txtQueueCount = null;
        target.linConversation = null;
        target.linAccess = null;
        target.linQueue = null;
        target.txtSetting = null;
        target.clStopReceive = null;
        target.rlHeader = null;
        target.rlPcOnline = null;
        target.tvNotCustomerError = null;
        target.tvNotCustomerError1 = null;
        target.rlNotCustomerError = null;

        // Detaching the listener ends the anonymous class's link to the fragment through the
        // captured target.
        searchView.setOnClickListener(null);
        searchView = null;
    }
}
