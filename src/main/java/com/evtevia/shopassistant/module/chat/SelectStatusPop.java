/*
 * Popup that lets the user pick a chat status and reports it through SelectStatusCallback as an
 * int: 1 for online, 2 for busy and 0 for offline. The three rows are found and wired when the
 * content view is created.
 */
package com.evtevia.shopassistant.module.chat;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evtevia.shopassistant.R;

import razerdp.basepopup.BasePopupWindow;

public class SelectStatusPop extends BasePopupWindow {
    private LinearLayout onlineLayout, busyLayout, offlineLayout;

    /**
     * Called without a null check, so setCallback must run before any row can be tapped.
     */
    private SelectStatusCallback callback;

    public SelectStatusPop(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_chat_select_status);

        onlineLayout = view.findViewById(R.id.lin_online);
        busyLayout = view.findViewById(R.id.lin_busy);
        offlineLayout = view.findViewById(R.id.lin_offline);

        onlineLayout.setOnClickListener(this::onOnlineClick);
        busyLayout.setOnClickListener(this::onBusyClick);
        offlineLayout.setOnClickListener(this::onOfflineClick);

        return view;
    }

    public void setCallback(SelectStatusCallback callback) {
        this.callback = callback;
    }

    private void onOnlineClick(View view) {
        callback.onSelect(1);
    }

    private void onBusyClick(View view) {
        callback.onSelect(2);
    }

    private void onOfflineClick(View view) {
        callback.onSelect(0);
    }

    public interface SelectStatusCallback {

        /**
         * Receives the chosen status code; the click handlers here do not dismiss the popup.
         */
        void onSelect(int status);

    }
}
