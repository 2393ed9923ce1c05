/*
 * Form for binding a bank card to a shop account. `startForResult` stores six strings as extras
 * under `KEYS`. `onCreate` shows the masked phone and pre-fills the four edit fields from them. It
 * sends a verification code automatically when no code was passed in. Binding needs all four
 * fields non-blank. It goes through `VipBindPhoneActivity.actionCallback`, and the screen finishes
 * with `RESULT_OK` only on a zero response code.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ShopAccountCardBindActivity extends FrameActivityBase {
    /**
     * `KEYS` and `EDITS` are parallel with an offset of two: `EDITS[i]` is filled from `KEYS[i +
     * 2]`, so `edit_account` gets ACCOUNT and `edit_verify_code` gets VERIFY_CODE. Reordering
     * either array breaks this mapping and the argument order of `bindCard`.
     */
    static final String[] KEYS = {"ITEM_ID", "PHONE", "ACCOUNT", "BANK_NAME", "NAME", "VERIFY_CODE"};
    static final int[] EDITS = {R.id.edit_account, R.id.edit_bank_name, R.id.edit_name, R.id.edit_verify_code};

    OrderAsyncTask task;
    String phone;

    public static void startForResult(Activity activity, String itemId, String phone, String account,
                                      String bankName, String name, String verifyCode, int requestCode) {
        Intent intent = new Intent(activity, ShopAccountCardBindActivity.class);
        // These values must stay in the same order as `KEYS`. Any of them may be null, which
        // leaves the extra null and the matching field empty.
        String[] values = {itemId, phone, account, bankName, name, verifyCode};
        for (int i = 0; i < KEYS.length; i++) {
            intent.putExtra(KEYS[i], values[i]);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_account_card_bind);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.pay_card_bind);
        initSlidingMenu(true);
        task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
        phone = getIntent().getStringExtra("PHONE");
        ((TextView) findViewById(R.id.text_phone)).setText(StringUtils.getCoveredPhoneNum(phone));
        for (int i = 0; i < EDITS.length; i++) {
            ((EditText) findViewById(EDITS[i])).setText(getIntent().getStringExtra(KEYS[i + 2]));
        }

        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `v` follows `EDITS` order — account, bank name, name, verify code — which is the
                // order `bindCard` expects after the phone. The first blank field stops the bind
                // with a single notice.
                String[] v = new String[EDITS.length];
                for (int i = 0; i < EDITS.length; i++) {
                    v[i] = ((EditText) findViewById(EDITS[i])).getText().toString().trim();
                    if (StringUtils.isBlank(v[i])) {
                        notice(R.string.pay_card_info_need);
                        return;
                    }
                }
                // The phone comes from the intent and cannot be edited here. Only the four text
                // fields are read at bind time.
                task.bindCard(getIntent().getStringExtra("ITEM_ID"), phone, v[0], v[1], v[2], v[3],
                        VipBindPhoneActivity.actionCallback(ShopAccountCardBindActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }));
            }
        });
        // The code is sent automatically only when the caller did not pass one. A caller that
        // already holds a code avoids sending a second one.
        if (StringUtils.isBlank(getIntent().getStringExtra("VERIFY_CODE"))) {
            sendCode();
        }
    }

    /**
     * Always sends to the phone from the intent. On success it shows a notice, and failures are
     * reported by `actionCallback`.
     */
    void sendCode() {
        task.sendVerifyCode(phone, VipBindPhoneActivity.actionCallback(this, new Runnable() {
            @Override
            public void run() {
                notice(R.string.vip_code_sent);
            }
        }));
    }
}
