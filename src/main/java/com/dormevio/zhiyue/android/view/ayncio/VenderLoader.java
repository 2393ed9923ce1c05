/*
 * Puts an action behind a login check. If the model has no user or only an anonymous one, it shows
 * a confirm dialog whose button opens the VIP login screen for a result with request code
 * REQUEST_LOGIN. Otherwise it passes the push straight to the callback. The callback is not run
 * after a login, so the calling activity must handle that result itself.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class VenderLoader {
    /**
     * The request code the calling activity receives in its result handler when the login screen
     * returns.
     */
    public static final int REQUEST_LOGIN = 21;

    public interface AnonymousCheckCallback2 {
        void onNotAnonymous(PushVO push);
    }

    public static void checkAnonymous(ZhiyueModel zhiyueModel, final Activity activity, AnonymousCheckCallback2 callback,
                                      PushVO push, boolean isNav, boolean isFixNav) {
        User user = zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            // The true argument adds a cancel button, and pressing it only closes the dialog
            // because its callback is null.
            CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.ask_login),
                    activity.getString(R.string.push_ask_login), activity.getString(R.string.btn_login), true,
                    new CuttDialog.ConfirmCallback() {
                        @Override
                        public void onClick(View view) {
                            VipLoginActivity.startForResult(activity, REQUEST_LOGIN);
                        }
                    });
        } else {
            callback.onNotAnonymous(push);
        }
    }
}
