/*
 * Shows an order-confirmation screen for a shopping cart. The caller puts the shop data into the
 * Intent and stores the cart map in ZhiyueBundle. The screen reads the cart back, lists each
 * product with the item count and total, and collects the buyer's phone and details through
 * OrderPreviewBuyerView. Pressing buy checks the input, turns the cart into product-id-to-count
 * strings and submits it through OrderAsyncTask. On success it opens either OrderPayActivity for
 * online payment or OrderPlacedDetailActivity, then returns RESULT_OK to the caller and closes.
 * Signed-out or anonymous users are finished at once.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 确认订单
 * 
 */
public class OrderProductPlaceConfirmActivity extends FrameActivity {

	/**
	 * Extra keys shared by startForResult and onCreate, so both sides read and write the same
	 * names.
	 */
	static final String ITEM_ID = "ITEM_ID";
	static final String ITEM_REV = "ITEM_REV";
	static final String ITEM_NAME = "ITEM_NAME";
	static final String OWNER_NAME = "OWNER_NAME";
	static final String PAY_ONLINE = "PAY_ONLINE";
	static final String PRODUCT_LIST = "PRODUCT_LIST";
	static final String USER_INFO = "USER_INFO";

	/**
	 * Request code used when the online payment screen is opened after a successful order.
	 */
	static final int REQUEST_PAY_ORDER = 1;

	public static void startForResult(Activity activity, String itemId,
			String rev, String itemName, String ownerName, boolean payOnline,
			TreeMap<String, ShopCartItem> productInfo, int requestCode) {
		Intent intent = new Intent(activity, OrderProductPlaceConfirmActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ITEM_REV, rev);
		intent.putExtra(ITEM_NAME, itemName);
		intent.putExtra(OWNER_NAME, ownerName);
		intent.putExtra(PAY_ONLINE, payOnline);

		// The cart map does not go into the Intent itself; only the long id that ZhiyueBundle
		// returns travels in the extras, and onCreate looks the map up again with peek.
		long productInfoId = ZhiyueBundle.getInstance().put(productInfo);
		intent.putExtra(PRODUCT_LIST, productInfoId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_custormer_confirm_order);
		super.initSlidingMenu();
		// With the SlidingMenu library, margin touch mode opens the menu only from a swipe near
		// the screen edge.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.order_place_confirm);

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		// Ordering needs a real account, so the screen finishes before any view setup and later
		// code never sees a null user.
		if (user == null || user.isAnonymous()) {
			finish();
			return;
		}

		final OrderPreviewBuyerView buyerView = new OrderPreviewBuyerView(this,
				user);

		UserSettings userSettings = ((ZhiyueApplication) getApplication())
				.getUserSettings();
		// The phone stored on the account is preferred; otherwise the field is prefilled with the
		// last phone this user entered, as saved in UserSettings.
		if (StringUtils.isNotBlank(user.getPhone())) {
			buyerView.initView(user.getPhone(),
					userSettings.getOrderUserDataMap(user.getId()));
		} else {
			buyerView.initView(userSettings.getLastBuyerPhone(user.getId()),
					userSettings.getOrderUserDataMap(user.getId()));
		}

		boolean payOnlineEnabled = getIntent().getBooleanExtra(
				PAY_ONLINE, false);
		boolean appPayEnabled = ((ZhiyueApplication) getApplication()).getAppParams().isPayEnabled();
		// Online payment is offered only when both the shop flag and the app params allow it, and
		// cash is preselected either way. Each row checks its own box and unchecks the other, so
		// the two boxes work as a radio pair.
		if(payOnlineEnabled && appPayEnabled){
			findViewById(R.id.lay_pay_online).setVisibility(View.VISIBLE);
			((CheckBox)findViewById(R.id.check_select_cash)).setChecked(true);
			((CheckBox)findViewById(R.id.check_select_online)).setChecked(false);
			findViewById(R.id.lay_pay_cash).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckBox)findViewById(R.id.check_select_online)).setChecked(false);
					((CheckBox)findViewById(R.id.check_select_cash)).setChecked(true);
					ViewUtils.hideSoftInputMode(v,getApplicationContext(),true);
				}
			});
			findViewById(R.id.lay_pay_online).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckBox)findViewById(R.id.check_select_online)).setChecked(true);
					((CheckBox)findViewById(R.id.check_select_cash)).setChecked(false);
					ViewUtils.hideSoftInputMode(v,getApplicationContext(),true);
				}
			});
		}else{
			// When online payment is off, its row stays visible but is greyed out, and its label
			// gets a suffix saying whether the shop or the app turned it off. No click listeners
			// are set here, so cash stays checked.
			findViewById(R.id.lay_pay_online).setVisibility(View.VISIBLE);
			((CheckBox)findViewById(R.id.check_select_cash)).setChecked(true);
			((CheckBox)findViewById(R.id.check_select_online)).setChecked(false);
			((TextView)findViewById(R.id.text_online_pay)).setTextColor(getResources().getColor(R.color.iOS7_c));
			if(appPayEnabled){
				((TextView)findViewById(R.id.text_online_pay)).setText(getString(R.string.pay_mode_on_line) + getString(R.string.pay_mode_on_line_shop_disable));
			}else{
				((TextView)findViewById(R.id.text_online_pay)).setText(getString(R.string.pay_mode_on_line) + getString(R.string.pay_mode_on_line_app_disable));
			}
		}

		((TextView)findViewById(R.id.text_shop_name)).setText(getIntent().getStringExtra(ITEM_NAME));
		// If the extra is missing the id falls back to 0. peek reads the map that startForResult
		// stored.
		long productInfoId = getIntent().getLongExtra(PRODUCT_LIST, 0l);
		@SuppressWarnings("unchecked")
		final Map<String, ShopCartItem> productInfo = (Map<String, ShopCartItem>) ZhiyueBundle
				.getInstance().peek(productInfoId);
		setProductInfo(productInfo);
		findViewById(R.id.lay_btn_buy).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, phone first and then the other required fields. Each
				// failure shows a notice and returns before any request is sent.
				if (StringUtils.isBlank(buyerView.getCustormerPhone())) {
					notice(R.string.pay_order_custormer_verify_phone_notice);
					return;
				}

				final Set<String> unfinished = buyerView.getUnfinishedFields();
				if (unfinished.size() > 0) {
					notice(R.string.pay_order_custormer_addr_notice);
					return;
				}

				Map<String, String> userInfo = buyerView.getUserInput();
				// The payment mode is sent as a string: "1" when the online box is checked,
				// otherwise "0" for cash.
				String payMod = "0";
				if(((CheckBox)findViewById(R.id.check_select_online)).isChecked()){
					payMod = "1";
				}
				doPlace(getIntent().getStringExtra(ITEM_ID), getIntent()
						.getStringExtra(ITEM_REV), productInfo, userInfo, payMod);
			}
		});

		// A touch-down anywhere on the body hides the keyboard. Returning false lets the event
		// carry on to the child views.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the images in the product rows that insertProduct inflated into this container.
		View img = findViewById(R.id.lay_order_goods_root);

		ImageWorker.recycleImageViewChilds(img);
	}

	private void doPlace(String itemId, String rev,
			Map<String, ShopCartItem> productInfo,
			Map<String, String> userInfo, String payOnline) {

		// The request is keyed by the product meta id, not by the cart key. For example, entries
		// for ids a and b with counts 2 and 1 become {a="2", b="1"}. If two entries share an id,
		// the later one overwrites the earlier.
		TreeMap<String, String> productData = new TreeMap<String, String>();
		Iterator<Map.Entry<String, ShopCartItem>> iter = productInfo.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ShopCartItem> entry = iter.next();
			OrderProductMeta orderProductMeta = entry.getValue()
					.getOrderProductMeta();
			Integer count = entry.getValue().getProductCount();
			productData.put(orderProductMeta.getId(), count.toString());
		}
		OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel());
		task.placeOrder(itemId, rev, userInfo, productData, payOnline,
				new OrderAsyncTask.OrderOrderCallback() {

					@Override
					public void onBegin() {
						// Disabling buy while the request runs blocks a second submission.
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_buy).setEnabled(false);
					}

					@Override
					public void handle(Exception e, OrderOrderMeta message) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);

						// A non-zero server code shows the server's message; an exception or a
						// null reply shows the generic exception notice. In both cases buy is
						// enabled again so the user can retry.
						if (e != null || message == null
								|| message.getCode() != 0) {

							if (message != null
									&& message.getCode() != 0) {
								notice(message.getMessage());
								findViewById(R.id.btn_buy).setEnabled(true);
							} else {
								Notice.noticeException(getActivity(), e);
								findViewById(R.id.btn_buy).setEnabled(true);
							}
							return;
						}

						//在线支付
						if(message.getPay() != null && message.getPay().getType() == 1){
							// Pay type 1 means online payment, so the new order id and amount go
							// to the payment screen. The amount string is parsed with
							// Float.valueOf.
							OrderPayActivity.startForResult(getActivity(), message.getOrderId(), Float.valueOf(message.getAmount()), true, REQUEST_PAY_ORDER);
						}else{
							notice(R.string.order_place_success);
							OrderPlacedDetailActivity.start(
									getActivity(), message.getOrderId(), "1");
						}

						// Both success paths report RESULT_OK and close this screen, so the same
						// cart cannot be submitted again from here.
						setResult(RESULT_OK);
						finish();

					}
				});
	}

	/**
	 * Adds one row per cart entry and sums the counts and count times price. For example, 2 items
	 * at 3.50 and 1 at 1.25 give a count of 3 and an amount shown as "8.25".
	 */
	private void setProductInfo(Map<String, ShopCartItem> productInfo) {
		Integer count = Integer.valueOf(0);
		Double amount = new Double(0);
		Iterator<Map.Entry<String, ShopCartItem>> iter = productInfo.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ShopCartItem> entry = iter.next();
			insertProduct(entry.getValue().getOrderProductMeta(), entry
					.getValue().getProductCount());
			count = count + entry.getValue().getProductCount();
			amount = amount
					+ entry.getValue().getProductCount()
					* entry.getValue().getOrderProductMeta().getDoublePrice();
		}
		((TextView)findViewById(R.id.text_amount)).setText(String.format(getString(R.string.order_shop_amount), String.format("%.2f", amount)));
		((TextView)findViewById(R.id.btn_buy)).setText(getString(R.string.order_shop_btn));
		((TextView)findViewById(R.id.text_count)).setText(String.format(getString(R.string.order_shop_count), Integer.toString(count)));
	}

	/**
	 * The row shows the raw getPrice string, while the total in setProductInfo is computed from
	 * getDoublePrice.
	 */
	private void insertProduct(OrderProductMeta orderProductMeta, Integer count) {

		View v = getLayoutInflater()
				.inflate(R.layout.pay_order_custormer_goods_list_item, null);
		((TextView)v.findViewById(R.id.text_product_name)).setText(orderProductMeta.getName());
		((TextView)v.findViewById(R.id.text_product_price)).setText("￥ "+orderProductMeta.getPrice());
		((TextView)v.findViewById(R.id.text_product_count)).setText("x"+count.toString());

		// Rows are added in the map's iteration order; a TreeMap from startForResult keeps them
		// sorted by cart key.
		LinearLayout layShop = (LinearLayout) findViewById(R.id.lay_order_goods_root);
		layShop.addView(v);
	}
}
