/*
 * Shows a preview of a product with its shop details and image drafts, all supplied by the caller.
 * start puts the text and price fields into Intent extras, but stores a copy of the draft list in
 * the ZhiyueBundle singleton and passes only its id. onCreate reads everything back, fills in
 * fixed values where no extra exists, and hands it all to a ProductDetailView, which onDestroy
 * also tears down.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class OrderProductDetailPreviewActivity extends FrameActivity {
	/**
	 * Keys for the Intent extras that start writes and onCreate reads back.
	 */
	public static final String OrderProductMeta = "orderProductMeta";
	static final String ProductId = "productId";
	static final String ProductName = "productName";
	static final String ProductDesc = "productDesc";
	static final String ProductPrice = "productPrice";
	static final String ProductOriginalPrice = "productOriginalPrice";
	static final String ShopImageId = "shopImageId";
	static final String ShopName = "shopName";
	static final String ShopSalesVolume = "shopSalesVolume";
	static final String ShopScore = "shopScore";
	static final String ImageDraft = "imageDraft";
	String productId;
	String productName;
	String productDesc;
	Double productPrice;
	Double productOriginalPrice;
	/**
	 * salesVolume and score are not passed in; onCreate sets both to "0".
	 */
	String salesVolume;
	String score;
	String shopImageId;
	String shopName;
	String shopSalesVolume;
	String shopScore;
	String itemId;

	Button btnConfirm;
	ProductDetailView productDetailView;
	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;
	OrderAsyncTask orderAsyncTask;
	List<ImageDraftImpl> imageDrafts;


	/**
	 * requestCode comes back with the result to activity; imageDrafts must not be null, since new
	 * ArrayList of null throws.
	 */
	public static void start(Activity activity, String productId,
			String productName, String productDesc, double productPrice,
			double productOriginalPrice, String shopImageId, String shopName,
			String shopSalesVolume, String shopScore,
			List<ImageDraftImpl> imageDrafts, int requestCode) {
		Intent intent = new Intent(activity,
				OrderProductDetailPreviewActivity.class);
		intent.putExtra(ProductId, productId);
		intent.putExtra(ProductName, productName);
		intent.putExtra(ProductDesc, productDesc);
		intent.putExtra(ProductPrice, productPrice);
		intent.putExtra(ProductOriginalPrice, productOriginalPrice);
		intent.putExtra(ShopImageId, shopImageId);
		intent.putExtra(ShopName, shopName);
		intent.putExtra(ShopSalesVolume, shopSalesVolume);
		intent.putExtra(ShopScore, shopScore);

		List<ImageDraftImpl> dst = new ArrayList<ImageDraftImpl>(imageDrafts);// 先拷贝一份数据
		// Only the returned id travels in the Intent; the list stays in ZhiyueBundle until
		// onCreate looks it up with that id.
		long id = ZhiyueBundle.getInstance().put(dst);
		intent.putExtra(ImageDraft, id);

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_preview);
		super.initSlidingMenu();
		// With TOUCHMODE_MARGIN the sliding menu opens only from a swipe at the screen edge, not
		// from anywhere in the content.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		Intent intent = getIntent();
		productId = intent.getStringExtra(ProductId);
		productName = intent.getStringExtra(ProductName);
		productDesc = intent.getStringExtra(ProductDesc);
		// A missing price reads as 0, which later shows as "0.0" through Double.toString.
		productPrice = intent.getDoubleExtra(ProductPrice, 0);
		productOriginalPrice = intent.getDoubleExtra(ProductOriginalPrice, 0);
		salesVolume = "0";
		score = "0";

		shopImageId = intent.getStringExtra(ShopImageId);
		shopName = intent.getStringExtra(ShopName);
		shopSalesVolume = intent.getStringExtra(ShopSalesVolume);
		shopScore = intent.getStringExtra(ShopScore);

		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();
		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		
		// 从ZhiyueBundle取回图片草稿
		if (intent.hasExtra(ImageDraft)) {
			long id = intent.getLongExtra(ImageDraft, 0);
			imageDrafts = (List<ImageDraftImpl>)ZhiyueBundle.getInstance().peek(id);
		} else {
			imageDrafts = null;
		}
		initActivityView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The detail view is built in onCreate and gets its own teardown call here.
		productDetailView.onDetroy();
	}

	public void onFinishClick(View v) {
		finish();
	}

	private void initActivityView() {
		initViewData();
	}

	private void initViewData() {
		productDetailView = new ProductDetailView(productId, getActivity(),
				imageFetcher);
		// Prices go in as Double.toString text, e.g. 12.5 becomes "12.5", not a two-decimal
		// amount.
		productDetailView.initView(productName, productDesc,
				productPrice.toString(), productOriginalPrice.toString(),
				salesVolume, score, shopImageId, shopName, shopSalesVolume,
				shopScore, 0, null, null, imageDrafts, false, true);
	}
}
