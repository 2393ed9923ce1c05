/*
 * Shows a product's clips as a checkbox list and submits the chosen clip ids as an application for
 * the product. onCreate reads the product id from the launching intent and calls loadData, which
 * fetches all clips and then, only if that list is non-empty, the product's clip record. initData
 * then builds one row per clip, ticks the clips named in the record, writes a status line and
 * decides whether the confirm button may submit. canChangeCheckbox is shared by the row clicks and
 * the submit callback, and it locks the selection once an application is pending or has just been
 * sent.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ShopProductApplyClipActivity extends FrameActivityBase{

	/**
	 * Intent extra key written by start and read in onCreate.
	 */
	static final String PRODUCT_ID = "PRODUCT_ID";
	
	/**
	 * 7天后方可重新申请
	 */
	static final long APPLY_THRESHOLD = 7 * 24 * 60 * 60 * 1000;

	String productId;
	ZhiyueModel zhiyueModel;
	ArrayList<CheckBox> listCheckBox;
	/**
	 * Gates whether row clicks toggle their checkbox; initData sets it from the application status
	 * and a successful submit clears it.
	 */
	boolean canChangeCheckbox = true;
	
	/**
	 * Launches the screen for one product; the id travels as the PRODUCT_ID extra.
	 */
	public static void start(Activity ctx, String productId) {
		Intent intent = new Intent(ctx, ShopProductApplyClipActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_clip_list);

		((TextView) findViewById(R.id.header_title)).setText(R.string.product_apply_clip_title);
		
		// init slidingMenu
		initSlidingMenu(true);
		
		productId = getIntent().getStringExtra(PRODUCT_ID);
		
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		
		// init data
		loadData();

	}

	private void loadData() {
		
		// Two chained requests run here: the full clip list first, then the product's clip record,
		// so initData always gets both. The body layout stays hidden until the second request
		// succeeds, and any failure only hides the progress bar and shows a notice.
		new OrderAsyncTask(zhiyueModel).loadProductClips(new GenericAsyncTask.Callback<List<ClipMeta>>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_body).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception ex, final List<ClipMeta> clipMetas, int from) {
				if (ex != null) {
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					notice(getString(R.string.action_fail)+ex.getMessage());

				} else if(clipMetas!=null && clipMetas.size()>0){
					new OrderAsyncTask(zhiyueModel).productListClips(productId, new GenericAsyncTask.Callback<ProductListClipsMeta>() {

						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							findViewById(R.id.lay_body).setVisibility(View.GONE);
						}
						
						@Override
						public void handle(Exception error, final ProductListClipsMeta productListClipsMeta, int from) {
							if (error != null) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								notice(getString(R.string.action_fail)+error.getMessage());
							} else {
								initData(clipMetas, productListClipsMeta);
								
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								findViewById(R.id.lay_body).setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					// A null or empty clip list is treated as a failure, and the product record is
					// never requested.
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					notice(getString(R.string.action_fail));
				}
			}
		});
	}
	
	/**
	 * Status 0 uses getClips as the ticked set, 1 uses getApproved and 2 ticks nothing; any other
	 * status also ticks nothing and leaves the status text empty.
	 */
	private void initData(List<ClipMeta> clipMetas, ProductListClipsMeta productListClipsMeta) {
		View.OnClickListener itemListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canChangeCheckbox){
					CheckBox checkBox = ((CheckBox) v.findViewById(R.id.check_clip));
					if(checkBox!=null){
						checkBox.setChecked(!checkBox.isChecked());
					}
				}
			}
		};
		
		listCheckBox = new ArrayList<CheckBox>();
		
		String application = "";
		boolean first = true;
		// Keyed by clip id so each row can be checked against the record; a duplicate id simply
		// overwrites the earlier entry.
		TreeMap<String, ClipBasic> selectedMap = new TreeMap<String, ClipBasic>();
		List<ClipBasic> currentList = null;
		String clipStatus = "";
		if (productListClipsMeta.getStatus() == 0) {
			currentList = productListClipsMeta.getClips();
			if (currentList != null && currentList.size() > 0) {
				clipStatus = getString(R.string.product_apply_clip_confirm);
			} else {
				clipStatus = getString(R.string.product_apply_clip_none);
			}
		} else if (productListClipsMeta.getStatus() == 1) {
			currentList = productListClipsMeta.getApproved();
		} else if (productListClipsMeta.getStatus() == 2) {
			currentList = null;
			clipStatus = getString(R.string.product_apply_clip_none);
		}

		if(currentList!=null && currentList.size()>0){
			for (ClipBasic clipBasic : currentList) {
				selectedMap.put(clipBasic.getId(), clipBasic);
			}
		}
		for (ClipMeta clipMeta : clipMetas) {
			View view = getLayoutInflater().inflate(R.layout.shop_product_clip_list_item, null);
			((TextView) view.findViewById(R.id.text_clip)).setText(clipMeta.getName());
			
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_clip);
			checkBox.setTag(clipMeta.getId());
			// Only ids present in both the full list and the record are ticked; their names, each
			// followed by a space, build the approved summary.
			if(selectedMap!=null && selectedMap.containsKey(clipMeta.getId())){
				checkBox.setChecked(true);
				application += clipMeta.getName() + " ";
			}
			
			view.setOnClickListener(itemListener);
			
			listCheckBox.add(checkBox);
			
			// Hides the separator on the first row only, so separators fall between rows.
			if (first) {
				view.findViewById(R.id.line_space).setVisibility(View.GONE);
			}

			
			first = false;
			((ViewGroup) findViewById(R.id.lay_clip)).addView(view);
		}
		
		// For approved products the status line lists the names of the ticked clips collected in
		// the loop.
		if(productListClipsMeta.getStatus() == 1){
			clipStatus = application;
		}
		
		((TextView)findViewById(R.id.text_product_clip_status)).setText(clipStatus);
		
		// Submission is blocked while an application with clips is pending (status 0), or when
		// approval (status 1) came no more than seven days ago. Status 0 with no clips, status 2,
		// an expired status 1 or any other status enables it.
		if (
				(productListClipsMeta.getStatus() == 0 && (productListClipsMeta.getClips() != null && productListClipsMeta.getClips().size() > 0))
				|| (productListClipsMeta.getStatus() == 1 && !isThroughThreshold(productListClipsMeta.getApplyTime()))
				) {
			findViewById(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_radius_dark_grey);
			// Clearing the listener makes the grey button inert, and canChangeCheckbox = false
			// freezes the rows.
			findViewById(R.id.btn_confirm).setOnClickListener(null);
			canChangeCheckbox = false;
		}else{
			canChangeCheckbox = true;
			findViewById(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_radius_green);
			findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disabled at once so a second tap cannot send a duplicate request; it is
					// re-enabled only when nothing is ticked or the request fails.
					findViewById(R.id.btn_confirm).setEnabled(false);
					
					final ArrayList<String> listClips = new ArrayList<String>();
					if(listCheckBox!=null && listCheckBox.size()>0){
						for (CheckBox checkBox : listCheckBox) {
							if(checkBox.isChecked()){
								// Tags hold the clip ids set while building the rows, so the
								// request carries ids, not names.
								listClips.add((String) checkBox.getTag());
							}
						}
					}
					
					if(listClips.size()<=0){
						notice(R.string.product_apply_clip_need);
						
						findViewById(R.id.btn_confirm).setEnabled(true);
					}else{
						new OrderAsyncTask(zhiyueModel).productApplyClip(productId, listClips, new GenericAsyncTask.Callback<ActionMessage>() {
							
							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}
							
							@Override
							public void handle(Exception error, ActionMessage message, int from) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								
								// A missing message or a nonzero code counts as a failure, just
								// like an exception; the notice appends whichever error text and
								// server text exist.
								if (error != null || message == null || message.getCode() != 0) {
									findViewById(R.id.btn_confirm).setEnabled(true);
									notice(getString(R.string.action_fail)+(error!=null?error.getMessage():"")+(message!=null?message.getMessage():""));
								}else{
									notice(R.string.product_apply_clip_confirm_notice);
									
									((TextView)findViewById(R.id.text_product_clip_status)).setText(R.string.product_apply_clip_confirm);
									
									// The button stays disabled from the tap, and turning it grey
									// with canChangeCheckbox false leaves the screen in the same
									// state as a pending application loaded at start.
									findViewById(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_radius_dark_grey);
									
									canChangeCheckbox = false;
								}
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * True only when strictly more than APPLY_THRESHOLD, 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms,
	 * has passed since applyTime. That value fits in int arithmetic, and applyTime must be epoch
	 * milliseconds like System.currentTimeMillis. Exactly seven days later still returns false.
	 */
	private boolean isThroughThreshold(long applyTime) {
		long currentTime = System.currentTimeMillis();
		if (currentTime > APPLY_THRESHOLD + applyTime) {
			return true;
		}
		return false;
	}

}
