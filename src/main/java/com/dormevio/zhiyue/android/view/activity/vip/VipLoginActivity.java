/*
 * Phone-and-password login screen, started for a result. `onLoginClick` checks that both fields
 * are filled, then logs in through `OrderAsyncTask` with the header spinner showing. It finishes
 * with `RESULT_FIRST_USER` when the returned user has an id, and otherwise stays open with a
 * failure notice.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class VipLoginActivity extends FrameActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_login);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.btn_login);
    }

    public void onLoginClick(View v) {
        // The phone is trimmed, but the password is kept exactly as typed, so leading or trailing
        // spaces in it are sent.
        String phone = ((EditText) findViewById(R.id.edit_phone)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.edit_password)).getText().toString();
        if (StringUtils.isBlank(phone) || StringUtils.isBlank(password)) {
            notice(R.string.login_input_notice);
            return;
        }
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).login(phone, password,
                new GenericAsyncTask.Callback<User>() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, User user, int count) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        // Success needs no exception, a non-null user and a non-null id. A network
                        // error and wrong credentials both produce the same `login_failed` notice.
                        if (e == null && user != null && user.getId() != null) {
                            // The result code is `RESULT_FIRST_USER`, not `RESULT_OK`, so callers
                            // must test for that value to detect a login.
                            setResult(RESULT_FIRST_USER);
                            finish();
                        } else {
                            notice(R.string.login_failed);
                        }
                    }
                });
    }
}
