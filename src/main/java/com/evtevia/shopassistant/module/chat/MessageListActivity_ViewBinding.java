/*
 * Connects MessageListActivity's layout to the activity's view fields and sends taps on the back
 * icon to back(), then undoes all of it on teardown. The constructor looks up each required view
 * in source, stores it on the activity, and keeps the back icon so unbind() can later detach its
 * listener. unbind() nulls its own activity reference before anything else, which makes a second
 * call throw, and then clears every field it set.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

/**
 * Binds MessageListActivity's views and the back-button click; the binding holds the activity only
 * until unbind() clears it, so unbind() may run once.
 */
public class MessageListActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind(); the null check in unbind() uses this to
     * reject a second call.
     */
    private MessageListActivity target;

    /**
     * Kept only so unbind() can remove the click listener, because the activity has no field for
     * the back icon.
     */
    private View backView;

    @UiThread
    public MessageListActivity_ViewBinding(final MessageListActivity target, View source) {
        this.target = target;

        View view;
        // Utils.findRequiredView(AsType) fails if the id is missing from source or the view is not of the given class;
        // the quoted name only labels that failure.
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'rlTitle'", RelativeLayout.class);
        target.voiceTouchView = Utils.findRequiredViewAsType(source, R.id.voice_touch_view, "field 'voiceTouchView'", CardView.class);
        target.ivVoicePrompt = Utils.findRequiredViewAsType(source, R.id.iv_voice_prompt, "field 'ivVoicePrompt'", ImageView.class);
        target.ivVolume = Utils.findRequiredViewAsType(source, R.id.iv_volume, "field 'ivVolume'", ImageView.class);
        target.tvVoicePrompt = Utils.findRequiredViewAsType(source, R.id.tv_voice_prompt, "field 'tvVoicePrompt'", TextView.class);
        target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txt_user_name, "field 'txtUserName'", TextView.class);
        target.txtAccessInfo = Utils.findRequiredViewAsType(source, R.id.txt_access, "field 'txtAccessInfo'", TextView.class);
        target.linStartConversation = Utils.findRequiredViewAsType(source, R.id.lin_end_status, "field 'linStartConversation'", LinearLayout.class);
        target.txtStartConversation = Utils.findRequiredViewAsType(source, R.id.txt_start_conversation, "field 'txtStartConversation'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        // ButterKnife's debouncing listener ignores taps that arrive before the main thread
        // re-enables it, so a quick double tap on the back icon runs back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying the reference into a local lets this.target be nulled first while the fields
        // below are still reached through the local.
        MessageListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlTitle = null;
        target.voiceTouchView = null;
        target.ivVoicePrompt = null;
        target.ivVolume = null;
        target.tvVoicePrompt = null;
        target.txtUserName = null;
        target.txtAccessInfo = null;
        target.linStartConversation = null;
        target.txtStartConversation = null;

        // Removing the listener drops the anonymous class's link to the activity through the
        // captured target.
        backView.setOnClickListener(null);
        backView = null;
    }
}
