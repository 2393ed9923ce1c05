/*
 * Shows a full-screen dialog for one product of an order item, where the user picks a quantity and
 * goes on to place the order. createDialog inflates the layout, fills in name, stock, price, the
 * count picker and a thumbnail through init and initImageView, then shows the dialog. intitBtn and
 * dismiss use the root and dialog that createDialog sets, so createDialog must run first. The buy
 * button checks the chosen count against stock and the current user, asks anonymous users to log
 * in, and otherwise passes a one-entry cart to OrderProductPlaceConfirmActivity.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.TreeMap;

public class OrderProductDetailPlaceDialog {

	/**
	 * Request code given to VipLoginActivity when the buy button finds no logged-in user; the
	 * result returns to the hosting activity, not to this dialog.
	 */
	static final int REQUEST_LOGIN_FOR_CONFIRM = 0;

	OrderProductMeta orderProductMeta;
	OrderItemMeta orderItemMeta;
	Dialog dialog;
	View root;
	Activity activity;
	/**
	 * Request code handed to OrderProductPlaceConfirmActivity.startForResult so the host activity
	 * can recognise that result.
	 */
	int requestPlace;

	public interface ConfirmCallback {
		public abstract void onClick(View view);
	}

	/**
	 * Called when the buy button finds no logged-in user, before the login prompt opens, with the
	 * count picker so the caller can read the chosen quantity.
	 */
	public interface CloseCallback {
		public abstract void onClosed(IncreaseDecreaseCountView countView);
	}

	public OrderProductDetailPlaceDialog(Activity activity,
			OrderProductMeta orderProductMeta, OrderItemMeta orderItemMeta,
			int requestPlace) {
		this.activity = activity;
		this.orderItemMeta = orderItemMeta;
		this.orderProductMeta = orderProductMeta;
		this.requestPlace = requestPlace;
	}

	/**
	 * count is the starting quantity shown in the picker and callback receives its changes; the
	 * dialog is already showing when this returns.
	 */
	public void createDialog(LayoutInflater inflater,
			ZhiyueScopedImageFetcher imageFetcher, Integer count,
			IncreaseDecreaseCountView.CountViewCallback callback) {
		dialog = new Dialog(activity, R.style.order_good_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		root = inflater.inflate(R.layout.product_detail_place, null);
		init(activity, imageFetcher, root, orderProductMeta, count, callback);
		// The preview area is sized below to at least the whole display, so a tap almost anywhere
		// on it closes the dialog, while touches outside the window do not.
		root.findViewById(R.id.lay_preview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Bitmaps under root are recycled however the dialog goes away, whether by the
				// preview tap or by dismiss().
				ImageWorker.recycleImageViewChilds(root);
			}
		});
		// 对话框
		Window dialogWindow = dialog.getWindow();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		((LinearLayout) root.findViewById(R.id.lay_preview))
				.setMinimumHeight(d.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_preview))
				.setMinimumWidth(d.getWidth());
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Only the width is forced to the display width; the height keeps whatever the window
		// parameters already hold.
		p.width = d.getWidth(); // 宽度
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	private static void init(Activity context,
			ZhiyueScopedImageFetcher imageFetcher, View root,
			OrderProductMeta orderProductMeta, Integer count,
			IncreaseDecreaseCountView.CountViewCallback callback) {

		((TextView) root.findViewById(R.id.text_product_name))
				.setText(orderProductMeta.getName());

		// A stock of zero or below shows the not-enough text instead of a number.
		if (orderProductMeta.getStock() > 0)
			((TextView) root.findViewById(R.id.text_stock)).setText(String
					.format(context
							.getString(R.string.product_stock),
							"" + orderProductMeta.getStock()));
		else
			((TextView) root.findViewById(R.id.text_stock))
					.setText(R.string.product_stock_not_enough);
		// When getDoublePrice throws, the raw value from getPrice is shown unformatted; otherwise
		// the price is rounded to two decimals, e.g. 12.5 becomes "12.50".
		try {
			double dPrice = orderProductMeta.getDoublePrice();
			((TextView) root.findViewById(R.id.text_product_price))
					.setText(String.format(context
							.getString(R.string.order_shop_amount), String
							.format("%.2f", dPrice) + ""));

		} catch (Exception e) {
			((TextView) root.findViewById(R.id.text_product_price))
					.setText(String.format(context
							.getString(R.string.order_shop_amount),
							orderProductMeta.getPrice()));
		}

		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager))
				.setEnabled(true);
		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager))
				.setCount(count);
		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager))
				.setCallBack(callback);

		// Thumbnail side in pixels: 75 density-independent units times screen density, e.g.
		// density 2.0 gives 150, used for both width and height.
		int needWidth = (int) (75 * ((ZhiyueApplication) context
				.getApplication()).getDisplayMetrics().density);

		String imageId = orderProductMeta.getImageId();

		// Fall back to the first entry of the image list when the product has no main image id.
		if (StringUtils.isBlank(imageId)
				&& orderProductMeta.getImages() != null
				&& orderProductMeta.getImages().size() > 0) {
			imageId = orderProductMeta.getImages().get(0).getImageId();
		}
		// With no image at all, show the no-image text and hide the loading bar instead of
		// fetching anything.
		if (StringUtils.isBlank(imageId)) {
			root.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
			root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			OrderProductDetailPlaceDialog.initImageView(imageFetcher,
					(ImageView) root.findViewById(R.id.product_small_img),
					imageId, needWidth, needWidth);
		}
	}

	/**
	 * Builds a scaled image URL for the id and loads it into imageView; the callback adds nothing
	 * after loading. A blank id returns without loading.
	 */
	private static void initImageView(ZhiyueScopedImageFetcher imageFetcher,
			ImageView imageView, String imageId, int needWidth, int needHeight) {
		if (StringUtils.isBlank(imageId))
			return;
		String url = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
		imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
			}
		});
	}

	/**
	 * Wires the buy button; call only after createDialog, since it reads root. callback may be
	 * null.
	 */
	public void intitBtn(final CloseCallback callback) {
		root.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						User user = ((ZhiyueApplication) activity
								.getApplication()).getZhiyueModel().getUser();

						IncreaseDecreaseCountView countView = (IncreaseDecreaseCountView) root
								.findViewById(R.id.count_manager);
						int count = countView.getCount();
						// Quantity checks come before the login check, so an anonymous user with
						// an invalid count sees the count error and no login prompt.
						if (count <= 0) {
							Notice.notice(activity,
									R.string.product_buy_count_error);
							return;
						}
						// E.g. with stock 3, a count of 4 is refused and the dialog stays open.
						if (count > orderProductMeta.getStock()) {
							Notice.notice(activity,
									R.string.product_stock_not_enough);
							return;
						}

						// Missing or anonymous users are not sent on to confirmation: the close
						// callback fires first, then a confirm dialog offers the login screen, and
						// this click ends here either way.
						if (user == null || user.isAnonymous()) {
							if (callback != null)
								callback.onClosed(countView);
							CuttDialog.createConfirmDialog(
									activity,
									activity.getLayoutInflater(),
									activity.getString(R.string.ask_login),
									activity.getString(R.string.action_ask_login),
									activity.getString(R.string.btn_login), true,
									new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View view) {
											VipLoginActivity
													.startForResult(
															activity,
															REQUEST_LOGIN_FOR_CONFIRM);
										}
									});
							return;
						}
						// The confirm screen takes a map keyed by product id; here it holds just
						// this product, wrapped with the count view.
						TreeMap<String, ShopCartItem> shopCartProductInfo = new TreeMap<String, ShopCartItem>();
						ShopCartItem shopCart = new ShopCartItem(countView,
								orderProductMeta);
						shopCartProductInfo.put(orderProductMeta.getId(),
								shopCart);
						OrderProductPlaceConfirmActivity.startForResult(
								activity, orderItemMeta.getItemId(),
								orderItemMeta.getRev(),
								orderItemMeta.getTitle(),
								orderItemMeta.getOwnerName(),
								orderItemMeta.canPay(), shopCartProductInfo,
								requestPlace);
					}
				});
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
