/*
 * State lives in two static fields: loadingDialog for the spinner and dialog for every other
 * dialog. Each show dismisses the previous one of its kind before storing the new one, so at most
 * one of each is open, and the two can be open together. Toasts use the application context and
 * never need an activity, while every dialog method checks canShow first.
 */
package com.evtevia.shopassistant.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.Utils;
import com.evtevia.shopassistant.InitApp;

import es.dmoral.toasty.Toasty;

/**
 * The app's prompts: Toasty toasts (error, success, info, warning, plain), one loading spinner
 * (showLoading and showProgress share it; dismissLoading and dismissProgress close it) and one
 * dialog at a time (confirm, prompt, tip, view and update dialogs; dismissDialog closes it).
 * Dialogs need an Activity that is not finishing; otherwise they are skipped.
 */
public class PromptManager {
    /**
     * Static, so it can outlive the activity that showed it; only dismissLoading drops the
     * reference.
     */
    private static Dialog loadingDialog;
    private static Dialog dialog;

    public interface OnPromptDialogListener {
        void onConfirm();

        void onCancel();
    }

    // ---- toasts ----

    private static Context appContext() {
        // Falls back to the utilcode app context while InitApp.appContext is still null.
        return InitApp.appContext != null ? InitApp.appContext : Utils.getApp();
    }

    public static void showToast(String message) {
        Toasty.normal(appContext(), message).show();
    }

    public static void showMessage(String message) {
        Toasty.info(appContext(), message).show();
    }

    public static void showSuccess(String message) {
        Toasty.success(appContext(), message).show();
    }

    public static void showError(String message) {
        Toasty.error(appContext(), message).show();
    }

    public static void showWarning(String message) {
        Toasty.warning(appContext(), message).show();
    }

    // ---- loading ----

    public static void showLoading(Context context) {
        if (!canShow(context)) {
            return;
        }
        // An earlier spinner is closed first, so a second showLoading replaces it instead of
        // stacking, and one dismissLoading then closes it.
        dismissLoading();
        loadingDialog = new MaterialDialog.Builder(context)
                .content("加载中...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();
    }

    public static void showProgress(Activity activity) {
        showLoading(activity);
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // its window is already gone with its activity
                }
            }
            // Cleared even when the dialog was no longer showing, so a stale reference is dropped.
            loadingDialog = null;
        }
    }

    public static void dismissProgress() {
        dismissLoading();
    }

    /** Closes the spinner and the dialog, whichever is showing. */
    public static void dismissPrompt() {
        dismissLoading();
        dismissDialog();
    }

    // ---- dialogs ----

    public static boolean isDialogShowing() {
        // Also counts the spinner, so a caller checking this sees a running load as well.
        return (dialog != null && dialog.isShowing()) || (loadingDialog != null && loadingDialog.isShowing());
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // its window is already gone with its activity
                }
            }
            dialog = null;
        }
    }

    /** 确定 calls onConfirm, 取消 calls onCancel. */
    public static void showConfirm(Context context, String message, OnPromptDialogListener listener) {
        // Same title and buttons as showConfirmDialog, but the listener gets separate onConfirm
        // and onCancel calls.
        showPromptDialog(context, "提示", message, listener);
    }

    /** The callback hears both buttons; it tells them apart by DialogAction. */
    public static void showConfirm(Context context, String message, MaterialDialog.SingleButtonCallback callback) {
        showConfirmDialog(context, message, callback);
    }

    public static void showConfirmDialog(Context context, String message, MaterialDialog.SingleButtonCallback callback) {
        if (!canShow(context)) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("提示")
                .content(message)
                .positiveText("确定")
                .negativeText("取消");
        if (callback != null) {
            // With no callback, both buttons only close the dialog.
            builder.onAny(callback);
        }
        show(builder.build());
    }

    public static void showPromptDialog(Context context, String title, String message, OnPromptDialogListener listener) {
        if (!canShow(context)) {
            return;
        }
        show(new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText("确定")
                .negativeText("取消")
                .onAny((d, which) -> {
                    // A null listener is allowed; the buttons then just close the dialog.
                    if (listener == null) {
                        return;
                    }
                    // Any action other than POSITIVE counts as cancel.
                    if (which == DialogAction.POSITIVE) {
                        listener.onConfirm();
                    } else {
                        listener.onCancel();
                    }
                })
                .build());
    }

    /** A message with one 我知道了 button; the callback (may be null) hears it. */
    public static void showTipDialog(Activity activity, String message, MaterialDialog.SingleButtonCallback callback) {
        if (!canShow(activity)) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title("提示")
                .content(message)
                .positiveText("我知道了");
        if (callback != null) {
            builder.onPositive(callback);
        }
        show(builder.build());
    }

    /** Shows the given view as a dialog of its own. */
    public static void showDialog(Context context, View view) {
        if (!canShow(context)) {
            return;
        }
        Dialog viewDialog = new Dialog(context);
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view that still has a parent cannot be set as content, so it is detached first. This
        // also lets the same view be shown again later.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        viewDialog.setContentView(view);
        show(viewDialog);
    }

    public static void showViewDialog(Activity activity, View view) {
        showDialog(activity, view);
    }

    /**
     * Offers the new version at fileUrl: 立即更新 opens it for download. Unless forced, 以后再说
     * sets update_hint, so no further update check is made in this run.
     */
    public static void showUpdateDialog(Activity activity, String fileUrl, boolean force) {
        if (!canShow(activity)) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title("发现新版本")
                .content("有新版本可以更新，是否立即更新？")
                .positiveText("立即更新")
                .cancelable(!force)
                .onPositive((d, which) -> {
                    // With an empty url, 立即更新 only closes the dialog.
                    if (!TextUtils.isEmpty(fileUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no app can open the url, an error toast is shown instead of the
                            // exception escaping.
                            showError("无法打开下载地址");
                        }
                    }
                });
        if (!force) {
            builder.negativeText("以后再说")
                    .onNegative((d, which) -> SpManager.putBoolean("update_hint", true));
        }
        show(builder.build());
    }

    private static boolean canShow(Context context) {
        // A null context fails the instanceof check, so it is rejected as well.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static void show(Dialog newDialog) {
        // Only the previous entry in dialog is closed. The spinner in loadingDialog is left alone,
        // so a dialog can open over a running load.
        dismissDialog();
        dialog = newDialog;
        dialog.show();
    }
}
