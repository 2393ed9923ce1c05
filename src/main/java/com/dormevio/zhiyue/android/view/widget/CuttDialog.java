/*
 * Builds the app's standard AlertDialogs and a progress dialog. Every confirm variant goes through
 * the full createConfirmDialog, which shows the dialog before returning it. Button clicks reach
 * callbacks through listener(), which hands over the clicked button's view.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;

public class CuttDialog {

    public interface ConfirmCallback {
        void onClick(View view);
    }

    /**
     * The dialog is already showing on return. A null cancel label leaves out the negative button,
     * and cancelCallback is then ignored.
     */
    public static Dialog createConfirmDialog(Activity activity, LayoutInflater inflater, String title, String msg,
                                             String ok, String cancel, final ConfirmCallback okCallback,
                                             final ConfirmCallback cancelCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, listener(okCallback));
        if (cancel != null) {
            builder.setNegativeButton(cancel, listener(cancelCallback));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * When showCancel is true, a cancel button with the resource label is added. It only closes
     * the dialog, because its callback is null.
     */
    public static Dialog createConfirmDialog(Activity activity, LayoutInflater inflater, String title, String msg,
                                             String ok, boolean showCancel, ConfirmCallback okCallback) {
        return createConfirmDialog(activity, inflater, title, msg, ok,
                showCancel ? activity.getString(R.string.btn_cancel) : null, okCallback, null);
    }

    /**
     * A confirm dialog with a Delete positive button and a cancel button.
     */
    public static Dialog createDeleteDialog(Activity activity, LayoutInflater inflater, String title, String msg,
                                            ConfirmCallback okCallback) {
        return createConfirmDialog(activity, inflater, title, msg, activity.getString(R.string.btn_delete), true,
                okCallback);
    }

    /**
     * A dialog with a single button. The cancelable flag decides whether the back key or a touch
     * outside can dismiss it.
     */
    public static Dialog createAlertDialog(Activity activity, LayoutInflater inflater, String title, String msg,
                                           String btn, boolean cancelable, ConfirmCallback callback) {
        Dialog dialog = createConfirmDialog(activity, inflater, title, msg, btn, null, callback, null);
        // This is set after the dialog is shown and still applies to later back presses and
        // outside touches.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Unlike the other builders, this one does not show the dialog, so the caller must call show()
     * and dismiss().
     */
    public static Dialog createLoadingDialog(Activity activity, LayoutInflater inflater, int resId) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(resId));
        return dialog;
    }

    static DialogInterface.OnClickListener listener(final ConfirmCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null callback still lets the dialog close, because AlertDialog dismisses
                // itself on button clicks.
                if (callback != null) {
                    // The button is looked up from which, for example BUTTON_POSITIVE for the ok
                    // button, so callbacks receive a View rather than the dialog.
                    callback.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
