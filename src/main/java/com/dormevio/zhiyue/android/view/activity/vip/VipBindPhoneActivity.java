/*
 * Binds a phone number to the current user with a verification code. The user enters or edits the
 * phone, requests a code, then submits phone and code. On success the screen returns `RESULT_OK`
 * with the accepted code in the result intent. The static `actionCallback` is the shared
 * `ActionMessage` handler used here and by the card-binding screen. It toggles the header spinner,
 * reports failures, and runs a given task only on a zero response code.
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
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class VipBindPhoneActivity extends FrameActivityBase {
    public static final String VERIFY_CODE = "VERIFY_CODE";
    static final String PHONE = "PHONE";

    public static void startForResult(Activity activity, int requestCode, String phone, String from) {
        Intent intent = new Intent(activity, VipBindPhoneActivity.class);
        intent.putExtra(PHONE, phone);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The activity passed in must have a `header_progress` view. An exception, or a result with a
     * non-zero code, shows the `action_fail` text followed by the message. Only code 0 runs `ok`.
     * With no exception, `res` is assumed to be non-null.
     */
    public static GenericAsyncTask.Callback<ActionMessage> actionCallback(final FrameActivityBase activity,
                                                                          final Runnable ok) {
        return new GenericAsyncTask.Callback<ActionMessage>() {
            @Override
            public void onBegin() {
                activity.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, ActionMessage res, int count) {
                activity.findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (e != null) {
                    activity.notice(activity.getString(R.string.action_fail) + e.getMessage());
                } else if (res.getCode() != 0) {
                    activity.notice(activity.getString(R.string.action_fail) + res.getMessage());
                } else {
                    ok.run();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_bind_phone);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.vip_bind_phone);
        initSlidingMenu(true);
        final EditText phone = (EditText) findViewById(R.id.edit_phone);
        final EditText code = (EditText) findViewById(R.id.edit_verify_code);
        // The phone passed in only pre-fills the field. The user can change it, and the current
        // text is read on each click.
        phone.setText(getIntent().getStringExtra(PHONE));
        final OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());

        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only blankness is checked here. The number is sent as typed, without trimming or
                // format checks.
                if (StringUtils.isBlank(phone.getText().toString())) {
                    notice(R.string.vip_need_phone);
                    return;
                }
                task.sendVerifyCode(phone.getText().toString(), actionCallback(VipBindPhoneActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        notice(R.string.vip_code_sent);
                    }
                }));
            }
        });

        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read untrimmed, but a whitespace-only code is still rejected by
                // `isBlank`.
                final String verifyCode = code.getText().toString();
                if (StringUtils.isBlank(phone.getText().toString()) || StringUtils.isBlank(verifyCode)) {
                    notice(R.string.vip_need_verify_code);
                    return;
                }
                task.bindPhone(phone.getText().toString(), verifyCode, actionCallback(VipBindPhoneActivity.this,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The accepted code goes back to the caller under VERIFY_CODE. The
                                // card-binding screen reads an extra of the same name and then
                                // skips its automatic code request.
                                setResult(RESULT_OK, new Intent().putExtra(VERIFY_CODE, verifyCode));
                                finish();
                            }
                        }));
            }
        });
    }
}
