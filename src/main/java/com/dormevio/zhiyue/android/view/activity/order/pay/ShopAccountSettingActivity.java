/*
 * Shows a shop account screen for one order item. It loads the account info in the background,
 * fills in the unpaid and paid sums and the masked card number, and wires up the withdraw-record,
 * card-bind and pay-mode entries. show() reads the item id and the online-pay flag from the
 * launching intent and fetches AccountInfoMeta; only a successful fetch reaches init(), which
 * calls initAccountInfo(). An error or a null result closes the screen. A successful card bind or
 * withdraw apply calls show() again, a phone bind or verify goes on to card binding, and a
 * pay-mode result updates canPayOnline.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ShopAccountSettingActivity extends FrameActivityBase {

	/**
	 * Withdraw is offered only when the unpaid sum is at least this value: 99.5 keeps the disabled
	 * button and the threshold text, while 100.0 shows the active button.
	 */
	final static float PAY_THRESHOLD = 100f;

	/**
	 * Request codes passed to the startForResult calls and matched in onActivityResult.
	 */
	final static int REQUEST_CARD_BIND = 1;
	final static int REQUEST_BIND_PHONE = 2;
	final static int REQUEST_VERIFY_PHONE_FOR_BIND = 3;
	final static int REQUEST_PAY_MODE = 4;
	final static int REQUEST_WITHDRAW_APPLY = 5;

	/**
	 * Intent extra keys written by start() and read back in show().
	 */
	final static String ORDER_ITEM_ID = "ORDER_ITEM_ID";
	final static String ORDER_CAN_PAY_ONLINE = "ORDER_CAN_PAY_ONLINE";

	ZhiyueApplication application;
	String itemId;
	/**
	 * Set only by a successful fetch in show(). The click listeners and onActivityResult read it,
	 * so they depend on init() having run.
	 */
	AccountInfoMeta accountInfoMeta;
	boolean canPayOnline;

	public static void start(Activity activity, String itemId,
			boolean canPayOnline) {
		Intent intent = new Intent(activity, ShopAccountSettingActivity.class);
		intent.putExtra(ORDER_ITEM_ID, itemId);
		intent.putExtra(ORDER_CAN_PAY_ONLINE, canPayOnline);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_setting);
		initSlidingMenu(true);

		((TextView) findViewById(R.id.header_title))
				.setText(R.string.account_manage);

		// Kept hidden until a fetch begins; onBegin shows it and handle hides it again.
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		show();
	}

	/**
	 * Only delegates and stores nothing of its own, so a recreated activity fetches the account
	 * again through onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs from onCreate and again after a successful card bind or withdraw apply. Each run
	 * re-reads the intent extras and starts a new fetch, so the screen is redrawn from fresh data.
	 */
	private void show() {
		application = (ZhiyueApplication) getApplication();
		itemId = getIntent().getStringExtra(ORDER_ITEM_ID);
		canPayOnline = getIntent().getBooleanExtra(ORDER_CAN_PAY_ONLINE, false);

		OrderAsyncTask task = new OrderAsyncTask(application.getZhiyueModel());
		task.getAccountInfo(itemId, new GenericAsyncTask.Callback<AccountInfoMeta>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, AccountInfoMeta res, int start) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);

				// An exception is checked before a null result. Both show the failure notice and
				// close the screen without touching the views.
				if (e != null) {
					Notice.notice(getActivity(),
							getString(R.string.get_fail) + e.getMessage());
					finish();
				} else if (res == null) {
					Notice.notice(getActivity(), getString(R.string.get_fail));
					finish();
				} else {
					accountInfoMeta = res;
					init();
				}
			}
		});
	}

	private void init() {
		final User user = application.getZhiyueModel().getUser();
		// Card binding needs the user's phone, so a missing or anonymous user closes the screen.
		if (accountInfoMeta == null || user == null || user.isAnonymous()) {
			finish();
			return;
		}

		initAccountInfo(application, accountInfoMeta.getAmount(),
				accountInfoMeta.getWithdrawTotal(),
				accountInfoMeta.getAccount(), accountInfoMeta.getStatus());

		findViewById(R.id.lay_withdraw_list).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ShopAccountPayRecordListActivity.start(getActivity(),
								itemId);
					}
				});

		findViewById(R.id.lay_bind_card).setClickable(true);
		findViewById(R.id.lay_bind_card).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// With no phone, the user binds a phone first. The result comes back as
						// REQUEST_BIND_PHONE and then opens card binding with the returned verify
						// code. With a phone, card binding opens at once with an empty verify
						// code.
						if (StringUtils.isBlank(user.getPhone())) {
							VipBindPhoneActivity.startForResult(getActivity(),
									REQUEST_BIND_PHONE, "", "account");
						} else {
							ShopAccountCardBindActivity.startForResult(
									getActivity(), itemId, user.getPhone(),
									accountInfoMeta.getAccount(),
									accountInfoMeta.getBankName(),
									accountInfoMeta.getName(), "",
									REQUEST_CARD_BIND);
						}
					}
				});

		findViewById(R.id.lay_pay_mode).setClickable(true);
		findViewById(R.id.lay_pay_mode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ShopAccountPayModeActivity.startForResult(
								getActivity(), itemId, canPayOnline,
								StringUtils.isNotBlank(accountInfoMeta
										.getAccount()), REQUEST_PAY_MODE);
					}
				});

	}

	private void initAccountInfo(ZhiyueApplication application,
			float accountUnPayedSum, float accountPayedSum, String cardNum,
			int accountStatus) {
		((TextView) findViewById(R.id.text_account_unpayed_sum))
				.setText(Float.toString(accountUnPayedSum)
						+ getString(R.string.pay_account_unit));
		((TextView) findViewById(R.id.text_account_payed_sum))
				.setText(Float.toString(accountPayedSum)
						+ getString(R.string.pay_account_unit));

		// Resets to the disabled state and clears the listener before the checks below. A reload
		// after a withdraw therefore cannot leave an active button from an earlier, higher
		// balance.
		findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(View.VISIBLE);
		findViewById(R.id.text_withdraw_threshold).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_ask_for_pay).setVisibility(View.GONE);
		findViewById(R.id.btn_ask_for_pay).setOnClickListener(null);

		if (StringUtils.isNotBlank(cardNum)) {
			findViewById(R.id.text_card_number_hint).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_card_number))
					.setText(StringUtils.getCoveredCardNum(cardNum));
			findViewById(R.id.text_card_number).setVisibility(View.VISIBLE);

			// Reached only when a card is bound. With no card, withdraw stays disabled whatever
			// the sum.
			if (accountUnPayedSum >= PAY_THRESHOLD) {
				findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(
						View.GONE);
				findViewById(R.id.btn_ask_for_pay).setVisibility(View.VISIBLE);
				findViewById(R.id.text_withdraw_threshold).setVisibility(
						View.GONE);
				findViewById(R.id.btn_ask_for_pay).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								ShopAccountWithdrawApplyActivity
										.startForResult(
												getActivity(),
												itemId,
												accountInfoMeta.getAmount(),
												REQUEST_WITHDRAW_APPLY);
							}
						});
			}

			// Status 1 overrides the threshold branch: even with 150.0 unpaid, the disabled button
			// shows the pay_withdrawing text and the active one is hidden.
			if (accountStatus == 1) {
				findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(
						View.VISIBLE);
				((Button) findViewById(R.id.btn_ask_for_pay_invalid))
						.setText(R.string.pay_withdrawing);
				findViewById(R.id.btn_ask_for_pay).setVisibility(View.GONE);
			}
		} else {
			// With no card, the hint shows and the card text is cleared, so no number from an
			// earlier load stays on screen.
			findViewById(R.id.text_card_number_hint).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_card_number)).setText("");
			findViewById(R.id.text_card_number).setVisibility(View.GONE);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on; cancelled or unknown results leave the screen as it is.
		if (requestCode == REQUEST_CARD_BIND && resultCode == RESULT_OK) {
			show();
		} else if (requestCode == REQUEST_BIND_PHONE && resultCode == RESULT_OK) {
			// Reads the user again so that card binding gets the phone that was just bound. A
			// blank phone at this point counts as an error and closes the screen.
			User user = application.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()
					|| StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
				return;
			}

			// The verify code from the phone screen is passed straight on to card binding.
			String verifyCode = data.getStringExtra("VERIFY_CODE");
			ShopAccountCardBindActivity.startForResult(getActivity(), itemId,
					user.getPhone(), accountInfoMeta.getAccount(),
					accountInfoMeta.getBankName(), accountInfoMeta.getName(),
					verifyCode, REQUEST_CARD_BIND);
		} else if (requestCode == REQUEST_VERIFY_PHONE_FOR_BIND
				&& resultCode == RESULT_OK) {
			User user = application.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()
					|| StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
				return;
			}

			String verifyCode = data.getStringExtra("VERIFY_CODE");
			ShopAccountCardBindActivity.startForResult(getActivity(), itemId,
					user.getPhone(), accountInfoMeta.getAccount(),
					accountInfoMeta.getBankName(), accountInfoMeta.getName(),
					verifyCode, REQUEST_CARD_BIND);
		} else if (requestCode == REQUEST_PAY_MODE && resultCode == RESULT_OK) {
			// Only the field changes and the screen is not reloaded; the new flag is passed the
			// next time pay mode opens.
			canPayOnline = data.getBooleanExtra("ONLINE_PAY_ENABLE", false);
		} else if (requestCode == REQUEST_WITHDRAW_APPLY
				&& resultCode == RESULT_OK) {
			show();
		}
	}

}
