/*
 * Lets a shop owner switch online payment on or off for one item and reports the new state back to
 * the caller. A caller opens the screen with startForResult, passing the item id and two flags as
 * extras; onCreate builds the layout and show reads those extras and wires the click handlers.
 * When a card is bound, tapping the online-pay row asks the server, through OrderAsyncTask, to set
 * the opposite of the current flag, and only a reply with code 0 flips the local flag and checkbox
 * and sets isChanged. finish then returns the new flag with RESULT_OK, but only if a toggle
 * succeeded.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ShopAccountPayModeActivity extends FrameActivityBase {

	/**
	 * Extra keys shared by startForResult, show and finish; ONLINE_PAY_ENABLE is also the key of
	 * the result extra that finish returns.
	 */
	static final String ONLINE_PAY_ENABLE = "ONLINE_PAY_ENABLE";
	static final String ACCOUNT_CARD_BINDED = "ACCOUNT_CARD_BINDED";
	static final String ITEM_ID = "ITEM_ID";

	boolean onlinePayEnable;
	String itemId;

	/**
	 * Set only after a successful server toggle, and read by finish to decide whether a result is
	 * returned.
	 */
	boolean isChanged;

	public static void startForResult(Activity activity, String itemId,
			boolean onlinePayEnable, boolean accountCardBinded, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountPayModeActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ONLINE_PAY_ENABLE, onlinePayEnable);
		intent.putExtra(ACCOUNT_CARD_BINDED, accountCardBinded);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_mode_select);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.pay_mode_set);
		initSlidingMenu(true);

		show();
	}

	private void show() {
		itemId = getIntent().getStringExtra(ITEM_ID);
		onlinePayEnable = getIntent().getBooleanExtra(ONLINE_PAY_ENABLE, false);

		// The checkbox is only ever checked here, so the unchecked state comes from the layout's
		// default.
		if (onlinePayEnable)
			((CheckBox) findViewById(R.id.check_select_2)).setChecked(true);

		boolean accountCardBinded = getIntent().getBooleanExtra(
				ACCOUNT_CARD_BINDED, false);

		// Without a bound card, the row only shows a notice and never calls the server.
		if (accountCardBinded) {
			findViewById(R.id.lay_pay_online).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							OrderAsyncTask task = new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel());
							// Sends the requested new state, but onlinePayEnable itself changes
							// only in handle after success, so a failed call leaves the field and
							// checkbox unchanged.
							task.orderSetOnlinePay(itemId, !onlinePayEnable,
									new GenericAsyncTask.Callback<ActionMessage>() {

										@Override
										public void onBegin() {
											findViewById(R.id.header_progress)
													.setVisibility(View.VISIBLE);
											// Blocks further taps while the request runs, so a
											// second toggle cannot be sent with the same stale
											// flag.
											findViewById(R.id.lay_pay_online)
													.setClickable(false);
										}

										@Override
										public void handle(Exception e,
												ActionMessage res, int start) {
											findViewById(R.id.header_progress)
													.setVisibility(View.GONE);
											findViewById(R.id.lay_pay_online)
													.setClickable(true);
											// The checks run in order: exception, then null reply,
											// then nonzero code; only code 0 counts as success.
											if (e != null) {
												notice(getString(R.string.action_fail)
														+ e.getMessage());
											} else if (res == null) {
												notice(getString(R.string.action_fail));
											} else if (res.getCode() != 0) {
												notice(getString(R.string.action_fail)
														+ res.getMessage());
											} else {
												// Example: if the flag was true, the tap sent false,
												// and on code 0 the field becomes false and the
												// checkbox is unchecked.
												onlinePayEnable = !onlinePayEnable;
												((CheckBox) findViewById(R.id.check_select_2))
														.setChecked(onlinePayEnable);
												isChanged = true;

												notice(R.string.pay_mode_set_success);
											}
										}

									});
						}
					});
		} else {
			findViewById(R.id.lay_pay_online).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							notice(R.string.pay_mode_online_need_bind_card);
						}
					});
		}

		findViewById(R.id.lay_rate_info).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The %1$s placeholder is filled with the application's app id by
						// String.format below.
						String url = "http://www.payhost.example/rate/rate?appId=%1$s";
						InternalBrowserFactory.start(
								getActivity(),
								getString(R.string.pay_rate_info),
								String.format(url, ((ZhiyueApplication) getApplication()).getAppId()),
								false, false, null, false);
					}
				});
	}

	@Override
	public void finish() {
		// If nothing changed, no result is set, so the caller gets the activity's default
		// RESULT_CANCELED and keeps its own state.
		if (isChanged) {
			Intent intent = new Intent();
			intent.putExtra(ONLINE_PAY_ENABLE, onlinePayEnable);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
}
