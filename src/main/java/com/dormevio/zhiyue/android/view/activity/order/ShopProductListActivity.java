/*
 * Shows one shop's products in a paged list, where tapping a row expands an options panel with
 * clip, edit and delete actions. start packs the shop's details into the intent, and onCreate
 * reads them back, restores the expanded product from saved state and builds a list controller.
 * That controller's row binder and its two load callbacks share one fetch callback. The field
 * currProductMeta holds the current selection: a row tap sets or clears it when the arrow
 * animation ends, the option listeners act on it, and onSaveInstanceState stores it as JSON. An OK
 * result from the add or edit screen, or a successful delete, reloads the list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class ShopProductListActivity extends FrameActivityBase {

	/**
	 * Intent extra keys written by start and read back in onCreate; PRODUCT_META is the key for
	 * saved instance state instead.
	 */
	static final String ITEMID = "ITEMID";
	static final String ShopImageId = "shopImageId";
	static final String ShopName = "shopName";
	static final String ShopSalesVolume = "shopSalesVolume";
	static final String ShopScore = "shopScore";
	static final String PRODUCT_META = "PRODUCT_META";
	/**
	 * Request codes given to the edit screen; onActivityResult reloads the list for either one.
	 */
	static final int REQUEST_CODE_ADD_PRODUCT = 1;
	static final int REQUEST_CODE_EDIT_PRODUCT = 2;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * The product whose options panel is expanded, or null when none is; rows check it by
	 * reference equality against their own data.
	 */
	OrderProductMeta currProductMeta;

	/**
	 * All five values are put as strings, and onCreate reads them with getStringExtra under the
	 * same keys.
	 */
	public static void start(Activity activity, String itemId,
			String shopImageId, String shopName, String shopSalesVolume,
			String shopScore) {
		Intent intent = new Intent(activity, ShopProductListActivity.class);
		intent.putExtra(ITEMID, itemId);
		intent.putExtra(ShopImageId, shopImageId);
		intent.putExtra(ShopName, shopName);
		intent.putExtra(ShopSalesVolume, shopSalesVolume);
		intent.putExtra(ShopScore, shopScore);
		activity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the add or edit screen reloads; any other result leaves the list
		// as it is.
		if ((requestCode == REQUEST_CODE_EDIT_PRODUCT || requestCode == REQUEST_CODE_ADD_PRODUCT)
				&& resultCode == Activity.RESULT_OK) {
			// 刷新列表
			listController.reload(false);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_list);
		this.initSlidingMenu(true);
		
		// The header spinner stays hidden until a load's onBegin shows it.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		// 保存进入页面的info， 从外部传入
		itemId = getIntent().getStringExtra(ITEMID);
		shopImageId = getIntent().getStringExtra(ShopImageId);
		shopName = getIntent().getStringExtra(ShopName);
		shopSalesVolume = getIntent().getStringExtra(ShopSalesVolume);
		shopScore = getIntent().getStringExtra(ShopScore);
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		// If parsing the saved JSON throws, the exception is ignored and currProductMeta stays
		// null, so no panel starts expanded.
		if (savedInstanceState != null) {
			String productMeta = savedInstanceState.getString(PRODUCT_META);
			try {
				currProductMeta = JsonParser.getValueEx(productMeta,
						OrderProductMeta.class);
			} catch (Exception e) {
			}
		}

		// 列表新加载
		final GenericAsyncTask.Callback<OrderProductMetas> callback = new GenericAsyncTask.Callback<OrderProductMetas>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			// Shared by loadNew and loadMore, so every successful response replaces the list with
			// that response's items. A null or empty item list shows the empty layout instead of
			// the body. On failure, a notice shows the fail text with the exception message
			// appended when there is one.
			@Override
			public void handle(Exception ex, OrderProductMetas data, int auth) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				listController.destoryLoading();
				if (ex == null && data != null) {
					listController.setData(data.getItems());
					if (data.getItems() != null && data.getItems().size() > 0) {
						findViewById(R.id.lay_body)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.lay_none).setVisibility(View.GONE);
					} else {
						findViewById(R.id.lay_body).setVisibility(View.GONE);
						findViewById(R.id.lay_none)
								.setVisibility(View.VISIBLE);
					}
				} else {
					notice(getString(R.string.get_fail)
							+ (ex != null ? ex.getMessage() : ""));
				}
			}
		};

		// 新建商品
		findViewById(R.id.lay_btn_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes a null product id and no product fields, together with the add
						// request code.
						OrderProductDetailEditActivity.start(getActivity(),
								null, itemId, shopImageId, shopName,
								shopSalesVolume, shopScore,
								REQUEST_CODE_ADD_PRODUCT);
					}
				});

		//商品剪辑
		final View.OnClickListener clipListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Reads currProductMeta, which is set whenever these buttons show, because
					// only the expanded row's options panel is visible.
					ShopProductApplyClipActivity.start(getActivity(), currProductMeta.getId());
			}
		};
		
		final View.OnClickListener editListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stock int is turned into a string by concatenation, so 12 becomes "12".
				OrderProductDetailEditActivity.start(getActivity(),
						currProductMeta.getId(), itemId, shopImageId, shopName,
						shopSalesVolume, shopScore,
						currProductMeta.getImages(), currProductMeta.getName(),
						currProductMeta.getDesc(), currProductMeta.getPrice(),
						currProductMeta.getRegularPrice(),
						currProductMeta.getStock() + "",
						currProductMeta.isProductPin(),
						REQUEST_CODE_EDIT_PRODUCT);
			}
		};

		final View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remove request is sent only when the dialog's confirm callback fires.
				CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.order_product_delete), getString(R.string.order_product_delete_confirm), new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						// 删除商品
						new OrderAsyncTask(((ZhiyueApplication) getApplication())
								.getZhiyueModel()).productRemove(
								currProductMeta.getId(),
								currProductMeta.getItemId(),
								new GenericAsyncTask.Callback<ActionMessage>() {
									@Override
									public void onBegin() {
										findViewById(R.id.header_progress)
												.setVisibility(View.VISIBLE);
									}
									@Override
									public void handle(Exception ex,
													   ActionMessage data, int auth) {
										findViewById(R.id.header_progress)
												.setVisibility(View.GONE);
										// Success needs no exception, a non-null reply and code 0.
										// For example, code 1 with message "x" shows the
										// action_fail text plus ":x".
										if (ex == null && data != null && data.getCode() == 0) {
											listController.reload(false);
										} else {
											notice(getString(R.string.action_fail) + (ex != null ? (":" + ex.getMessage()):"") + (data != null ? (":" + data.getMessage()):""));
										}
									}
								});
					}
				});
			}
		};

		// 列表控制器
		listController = new GenericLoadMoreListController<OrderProductMeta>(
				getActivity(), R.layout.shop_product_list_item,
				(LoadMoreListView) findViewById(R.id.list_product), null,
				new GenericListController.SetViewCallBack<OrderProductMeta>() {
					@Override
					public void setData(final View view, final OrderProductMeta data) {

						// Runs for each row as it is bound; a null item leaves the row view as it
						// was.
						if (data != null) {
							((TextView) view.findViewById(R.id.text_product_name))
									.setText(data.getName());
							((TextView) view
									.findViewById(R.id.text_product_price))
									.setText(String.format(
											getString(R.string.order_shop_amount),
											data.getPrice()));
							((TextView) view
									.findViewById(R.id.text_sales_volume))
									.setText(String
											.format(getString(R.string.product_sales_volume),
													data.getStat()
															.getTotal()));
							// A stock of zero or less shows the none text in the iOS7_f0 colour,
							// and a positive stock shows the count in text_sub.
							int stock = data.getStock();
							if (stock > 0) {
								((TextView) view
										.findViewById(R.id.text_product_stock))
										.setText(String
												.format(getString(R.string.product_stock),
														data.getStock()));
								((TextView) view
										.findViewById(R.id.text_product_stock))
										.setTextColor(getResources().getColor(
												R.color.text_sub));
							} else {
								((TextView) view
										.findViewById(R.id.text_product_stock))
										.setText(R.string.product_stock_none);
								((TextView) view
										.findViewById(R.id.text_product_stock))
										.setTextColor(getResources().getColor(
												R.color.iOS7_f0));
							}

							// INVISIBLE rather than GONE keeps the status label's space, so the
							// row layout does not shift.
							if (data.isProductPin()) {
								view.findViewById(R.id.text_product_status)
										.setVisibility(View.VISIBLE);
							} else {
								view.findViewById(R.id.text_product_status)
										.setVisibility(View.INVISIBLE);
							}

							//设置商品头图
							if (data.getImages() != null && data.getImages().size()>0) {
								// Only the first image is fetched, at 150 by 150, and the progress
								// bar is hidden in the fetch callback once it returns.
								view.findViewById(R.id.progress_bar)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.image_product)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.image_loading)
										.setVisibility(View.GONE);
								view.findViewById(R.id.image_null)
										.setVisibility(View.GONE);
								// 加载图片
								imageFetcher.loadImage(data.getImages().get(0)
										.getImageId(), 150, 150,
										(ImageView) view
												.findViewById(R.id.image_product),
										new ImageWorker.ImageQuery.Callback() {
											@Override
											public void handle(
													ImageWorker.ImageQuery query,
													Bitmap bitmap) {
												view.findViewById(
														R.id.progress_bar)
														.setVisibility(
																View.GONE);
											}
										});
							} else {
								// With no images, only the placeholder stays visible.
								view.findViewById(R.id.image_null)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.progress_bar)
										.setVisibility(View.GONE);
								view.findViewById(R.id.image_product)
										.setVisibility(View.GONE);
							}

							// 商品的管理展开或者关闭的动画效果
							final Animation openAnimation = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.shop_product_option_open);
							final Animation closeAnimation = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.shop_product_option_close);

							// Both animation listeners do the same toggle when they end; the panel
							// itself changes only through notifyDataSetChanged, which re-runs this
							// binder against the new currProductMeta. For example, if row A is
							// expanded and row B is tapped, B's animation ends, currProductMeta
							// becomes B, and rebinding collapses A and expands B.
							openAnimation
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}
										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}
										@Override
										public void onAnimationEnd(
												Animation animation) {
											if (currProductMeta == data) {
												currProductMeta = null;
												((ImageView) view
														.findViewById(R.id.img_option))
														.setImageResource(R.drawable.product_item_option_down);
											} else {
												currProductMeta = data;
												((ImageView) view
														.findViewById(R.id.img_option))
														.setImageResource(R.drawable.product_item_option_up);
											}
											listController
													.notifyDataSetChanged();
										}
									});

							// Same toggle as the open listener; which animation runs affects only
							// how the arrow moves.
							closeAnimation
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}
										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}
										@Override
										public void onAnimationEnd(
												Animation animation) {
											if (currProductMeta == data) {
												currProductMeta = null;
												((ImageView) view
														.findViewById(R.id.img_option))
														.setImageResource(R.drawable.product_item_option_down);
											} else {
												currProductMeta = data;
												((ImageView) view
														.findViewById(R.id.img_option))
														.setImageResource(R.drawable.product_item_option_up);
											}
											listController
													.notifyDataSetChanged();
										}
									});
							// Chooses the close animation when this row is the expanded one and
							// the open animation otherwise.
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (currProductMeta == data) {
										view.findViewById(R.id.img_option)
												.startAnimation(closeAnimation);
									} else {
										view.findViewById(R.id.img_option)
												.startAnimation(openAnimation);
									}
								}
							});

							// 图片的上下键根据商品状态来
							if (currProductMeta == data) {
								// Both branches set the panel and arrow, because a row view bound
								// earlier for another item may still show the old state.
								view.findViewById(R.id.lay_product_option)
										.setVisibility(View.VISIBLE);
								((ImageView) view
										.findViewById(R.id.img_option))
										.setImageResource(R.drawable.product_item_option_up);
							} else {
								view.findViewById(R.id.lay_product_option)
										.setVisibility(View.GONE);
								((ImageView) view
										.findViewById(R.id.img_option))
										.setImageResource(R.drawable.product_item_option_down);
							}

							// 设置按钮点击 商品编辑
							view.findViewById(R.id.text_product_clip).setOnClickListener(clipListener);
							// All rows share these listeners, which act on currProductMeta and not
							// on the row's own data.
							view.findViewById(R.id.text_product_edit)
									.setOnClickListener(editListener);
							view.findViewById(R.id.text_product_delete)
									.setOnClickListener(deleteListener);
						}
					}
				}, // 设置 获取数据
				new GenericLoadMoreListController.LoadCallBack() {
					// loadNew passes true and the refresh flag, while loadMore passes false twice
					// and does not use oldList; both go to the same callback, which replaces the
					// list data.
					@Override
					public void loadNew(boolean refresh) {
						new OrderAsyncTask(((ZhiyueApplication) getApplication())
								.getZhiyueModel()).loadOrderProducts(itemId,
										true, refresh, callback);
					}

					@Override
					public void loadMore(List<Object> oldList) {
						new OrderAsyncTask(((ZhiyueApplication) getApplication())
								.getZhiyueModel()).loadOrderProducts(itemId,
										false, false, callback);
					}
				});

		listController.resetFooter(false);
	}

	/**
	 * Filled from the intent in onCreate and forwarded unchanged to the edit screen.
	 */
	String itemId;
	String shopImageId;
	String shopName;
	String shopSalesVolume;
	String shopScore;
	/**
	 * Raw-typed controller created in onCreate; the load, result and delete callbacks all reach
	 * the list through it.
	 */
	GenericLoadMoreListController listController;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a row is expanded; if serialising throws, nothing is stored, and the
		// restored value is null.
		if (currProductMeta != null) {
			try {
				String productMeta = JsonWriter.writeValue(currProductMeta);
				outState.putString(PRODUCT_META, productMeta);
			} catch (Exception e) {
			}
		}
	}
}
