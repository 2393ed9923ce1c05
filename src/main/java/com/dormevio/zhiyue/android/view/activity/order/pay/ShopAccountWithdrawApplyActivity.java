/*
 * Confirms a withdrawal of a given amount from an item's account by asking for the user's
 * password. startForResult passes the item id and amount as extras. show reads them, closes at
 * once for a missing or anonymous user, shows a masked phone number, and wires the check button to
 * OrderAsyncTask.withdrawApply. The reply code picks the outcome: WRONG_PASSWORD shows an inline
 * error, any other nonzero code shows a notice, and 0 sets withdrawApplied and opens a dialog
 * whose button calls finish. finish then returns RESULT_OK with an empty ACCOUNT_INFO extra.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ShopAccountWithdrawApplyActivity extends FrameActivityBase {

	final static String ITEM_ID = "ITEM_ID";
	final static String ACCOUNT_INFO = "ACCOUNT_INFO";
	final static String AMOUNT = "AMOUNT";

	/**
	 * Reply code that means a wrong password; handle tests for it before the general nonzero
	 * branch.
	 */
	final static int WRONG_PASSWORD = 5;

	float amount;
	String itemId;
	/**
	 * Becomes true only after a successful apply, and decides in finish whether a result is sent.
	 */
	boolean withdrawApplied = false;

	public static void startForResult(Activity activity, String itemId,
			float amount, int requestCode) {
		Intent intent = new Intent(activity,
				ShopAccountWithdrawApplyActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(AMOUNT, amount);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_check_password);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.pay_withdraw_apply_title);
		initSlidingMenu(true);

		show();
	}

	private void show() {
		itemId = getIntent().getStringExtra(ITEM_ID);
		// A missing extra gives an amount of 0.
		amount = getIntent().getFloatExtra(AMOUNT, 0);

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getUser();
		// Closes before any view is filled; withdrawApplied is still false, so finish sets no
		// result.
		if (user == null || user.isAnonymous()) {
			finish();
			return;
		}

		((AutoHideSoftInputEditView) findViewById(R.id.username))
				.setText(StringUtils.getCoveredPhoneNum(user.getPhone()));

		findViewById(R.id.btn_check).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String password = ((AutoHideSoftInputEditView) findViewById(R.id.password))
								.getText().toString();
						// A blank password only shows a notice; no request is sent and the button
						// stays enabled.
						if (StringUtils.isBlank(password)) {
							notice(R.string.pay_need_password);
						} else {

							// Hides any earlier wrong-password message before each new attempt.
							findViewById(R.id.error_msg).setVisibility(
									View.INVISIBLE);
							// The button stays disabled until handle re-enables it, so only one
							// request runs at a time.
							findViewById(R.id.btn_check).setEnabled(false);

							OrderAsyncTask task = new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel());
							task.withdrawApply(itemId, amount, password,
									new GenericAsyncTask.Callback<ActionMessage>() {

										@Override
										public void onBegin() {
											findViewById(R.id.header_progress)
													.setVisibility(View.VISIBLE);
										}

										@Override
										public void handle(Exception e,
												ActionMessage res, int start) {
											findViewById(R.id.header_progress)
													.setVisibility(View.GONE);
											findViewById(R.id.btn_check)
													.setEnabled(true);

											if (e != null) {
												notice(getString(R.string.action_fail)
														+ ":" + e.getMessage());
											} else if (res == null) {
												notice(getString(R.string.action_fail));
											} else if (res.getCode() == WRONG_PASSWORD) {
												findViewById(R.id.error_msg)
														.setVisibility(
																View.VISIBLE);
											} else if (res.getCode() != 0) {
												notice(getString(R.string.action_fail)
														+ ":" + res.getMessage());
											} else {
												withdrawApplied = true;
												// The button was re-enabled above, so removing its
												// listener is what stops a second apply after
												// success.
												findViewById(R.id.btn_check)
														.setOnClickListener(
																null);
												// The message puts the amount between two strings
												// using Float.toString, so 12.5f appears as "12.5";
												// the dialog's confirm button finishes the activity.
												CuttDialog
														.createAlertDialog(
																getActivity(),
																getLayoutInflater(),
																getString(R.string.pay_send_ask_success_1)
																		+ Float.toString(amount)
																		+ getString(R.string.pay_send_ask_success_2),
																"",
																getString(R.string.region_confirm_btn),
																false,
																new CuttDialog.ConfirmCallback() {

																	@Override
																	public void onClick(
																			View view) {
																		finish();
																	}
																});
											}
										}
									});
						}
					}
				});
	}

	@Override
	public void finish() {// 通知旧页面刷新账户
		if (withdrawApplied) {
			Intent intent = new Intent();
			// The extra's value is empty; the caller learns of the withdrawal only from RESULT_OK
			// and the key being present.
			intent.putExtra(ACCOUNT_INFO, "");
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}
}
