package com.evtevia.shopassistant.module.chat;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Asks whether to start the ended conversation again; the listener gets the session type to create.
 */
public class ReStartConversationDialog {
    /** create_session type: the operator starts a new session with the same visitor. */
    public static final int TYPE_RESTART = 1;

    /**
     * Callback for the two buttons.
     */
    public interface ReStartConversationDialogListener {
        void onConfirm(int type);

        void onCancel();
    }

    private final Context context;

    public ReStartConversationDialog(Context context) {
        this.context = context;
    }

    /**
     * Each button calls exactly one listener method. Confirming always passes TYPE_RESTART.
     * Closing the dialog with back or an outside touch calls neither method.
     */
    public void show(ReStartConversationDialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("重新发起会话")
                .setMessage("该会话已结束，是否重新发起会话？")
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .setPositiveButton("确定", (dialog, which) -> listener.onConfirm(TYPE_RESTART))
                .show();
    }
}
