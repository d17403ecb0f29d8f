/*
 * Wraps one lazily created ProgressDialog. show creates it on first use, then updates the message,
 * cancel flags and listener, and shows it only if it is not already visible. dismiss hides it and
 * drops the reference, so the next show builds a new dialog for whatever context it receives.
 */
package com.calnerix.pictureselecter.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带提示文字的加载对话框，取消时回调传入的监听
 */
public class JXProgressDialog {

    private ProgressDialog dialog;

    public void show(Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
        // Defaults: cancelable with back, but not by touching outside.
        show(context, msg, true, false, cancelListener);
    }

    public void show(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside,
                     DialogInterface.OnCancelListener cancelListener) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
