/*
 * Shows an order's amount and, on the pay button, sends a pay request for the order id taken from
 * the starting Intent. Callers use startForResult and receive RESULT_OK only when the server
 * answers with code 0; the activity then finishes. Failures leave the screen open with a notice.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class OrderPayActivity extends FrameActivity {
    static final String ORDER_ID = "ORDER_ID";
    static final String AMOUNT = "AMOUNT";

    public static void startForResult(Activity activity, String orderId, float amount, boolean placed, int requestCode) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        // Stored as a float extra; onCreate reads it back with a default of 0.
        intent.putExtra(AMOUNT, amount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.order_pay);
        ((TextView) findViewById(R.id.text_amount)).setText(String.format(getString(R.string.order_shop_amount),
                String.format("%.2f", getIntent().getFloatExtra(AMOUNT, 0))));
    }

    public void onPayClick(View v) {
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).pay(getIntent().getStringExtra(ORDER_ID),
                new GenericAsyncTask.Callback<ActionMessage>() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, ActionMessage message, int count) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        // Covers both a thrown error and an empty answer; in the second case e is
                        // null when passed on.
                        if (e != null || message == null) {
                            Notice.noticeException(getActivity(), e);
                        } else if (message.getCode() != 0) {
                            notice(getString(R.string.order_pay_failed) + message.getMessage());
                        } else {
                            notice(R.string.order_pay_success);
                            // Set before finish() so the caller's onActivityResult sees RESULT_OK;
                            // leaving by Back yields Android's default RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
