/*
 * Binds one OrderItemMeta to a list row: the constructor looks up the child views once, and each
 * setData call fills the texts, sets the badge visibility and click handlers, and starts an
 * asynchronous icon load. The call button leads to onCall, which asks for confirmation, dials the
 * owner's number and, once the server acknowledges the click, raises both the item's stored call
 * count and the shown count. Listeners capture the item and activity passed to that setData call,
 * so a reused row must be bound again to act on its new item.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * Holds references to one row's child views so that repeated binds avoid repeated findViewById
 * lookups.
 */
public class OrderShopAdapterViewHolder {

    /**
     * Root row view; it gets a whole-row click handler only in the shop-owner list mode.
     */
    View                      view;
    ImageView                 image_shop_icon;
    ProgressBar               shop_icon_progress_bar;
    View btn_call;
    /**
     * Also updated by onCall's server callback after a confirmed call, not only by setData.
     */
    TextView                  text_call_count;
    TextView                  text_shop_name;
    TextView                  text_shop_desc;
    TextView                  text_shop_hours_begin;
    TextView                  text_shop_hours_end;
    LinearLayout              lay_shop_info;
    FrameLayout               lay_shop_icon;
    ImageView                 image_shop_coupon;
    ImageView                 image_shop_member;
    LinearLayout              orderWaitConfirm;

    public OrderShopAdapterViewHolder(View item) {
        view = item;
        // Every lookup runs once per inflated row; setData assumes each of these ids exists in the
        // row layout.
        image_shop_icon = (ImageView) item.findViewById(R.id.image_shop_icon);
        shop_icon_progress_bar = (ProgressBar) item.findViewById(R.id.shop_icon_progress_bar);
        btn_call = item.findViewById(R.id.btn_call);
        text_call_count = (TextView) item.findViewById(R.id.text_callcount);
        text_shop_name = (TextView) item.findViewById(R.id.text_shop_name);
        text_shop_desc = (TextView) item.findViewById(R.id.text_shop_desc);
        text_shop_hours_begin = (TextView) item.findViewById(R.id.text_shop_hours_begin);
        text_shop_hours_end = (TextView) item.findViewById(R.id.text_shop_hours_end);
        lay_shop_info = (LinearLayout) item.findViewById(R.id.lay_shop_info);
        lay_shop_icon = (FrameLayout) item.findViewById(R.id.lay_shop_icon);
        image_shop_coupon = (ImageView) item.findViewById(R.id.image_shop_coupon);
        image_shop_member = (ImageView) item.findViewById(R.id.image_shop_member);
        orderWaitConfirm = (LinearLayout) item.findViewById(R.id.lay_wait_confirm);
    }

    public void setData(final OrderItemMeta orderItemMeta, final Activity activity, boolean isLikedList, ZhiyueScopedImageFetcher imageFetcher) {
        // Binds in the ordinary list mode; the request code 0 is never used because the owner-list
        // branch is skipped.
        setData(orderItemMeta, activity, isLikedList, imageFetcher, false, 0);
    }

    public void setData(final OrderItemMeta orderItemMeta, final Activity activity, boolean isLikedList, ZhiyueScopedImageFetcher imageFetcher, boolean isShoperList, final int requestCodeShoperEdit) {
        // A null item returns without touching any view, so the row keeps whatever it showed
        // before.
        if (orderItemMeta != null) {
            // Without params both badges keep their previous visibility.
            if (orderItemMeta.getParams() != null) {
                int coupon = 0;
                // Any failure leaves coupon at 0 and hides the badge, such as a missing key
                // (Integer.valueOf(null) throws), a non-String value, or text like "abc"; "3"
                // shows it and "0" hides it.
                try {
                    coupon = Integer.valueOf((String) orderItemMeta.getParams().get("coupon"));
                } catch (Exception e) {
                }

                if (coupon != 0) {
                    image_shop_coupon.setVisibility(View.VISIBLE);
                } else {
                    image_shop_coupon.setVisibility(View.GONE);
                }

                // Both flags must be exactly "1"; member "1" with member_enabled "0" hides the
                // badge.
                boolean member = StringUtils.equals((String) orderItemMeta.getParams().get("member"), "1");
                boolean member_enabled = StringUtils.equals((String) orderItemMeta.getParams().get("member_enabled"), "1");
                if (member && member_enabled) {
                    image_shop_member.setVisibility(View.VISIBLE);
                } else {
                    image_shop_member.setVisibility(View.GONE);
                }
            }

            text_shop_name.setText(orderItemMeta.getTitle());
            text_shop_desc.setText(orderItemMeta.getMemo());
            text_shop_hours_begin.setText(orderItemMeta.getOpenTime());
            text_shop_hours_end.setText(orderItemMeta.getCloseTime());
            // For example, times 5 is formatted into the called_count string; 0 or a negative
            // count hides the label.
            if (orderItemMeta.getTimes() > 0) {
                text_call_count.setVisibility(View.VISIBLE);
                text_call_count.setText(String.format(activity.getString(R.string.called_count), orderItemMeta.getTimes()));
            } else {
                text_call_count.setVisibility(View.GONE);
            }

            // Only the plain list opens the preview from the icon and info areas; the owner list
            // uses a whole-row handler instead, and the liked list sets neither.
            if (!isLikedList && !isShoperList) {
                lay_shop_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(activity, orderItemMeta);
                    }
                });

                lay_shop_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(activity, orderItemMeta);
                    }
                });
            }

            // INVISIBLE rather than GONE keeps the button's space, so rows with and without a
            // number line up alike.
            if (StringUtils.isNotBlank(orderItemMeta.getOwnerTel())) {
                btn_call.setVisibility(View.VISIBLE);
                btn_call.setClickable(true);
                btn_call.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onCall(orderItemMeta, text_call_count, activity);
                    }
                });
            } else {
                btn_call.setVisibility(View.INVISIBLE);
            }

            // Runs after the phone-number branch, so in the owner list the button is always GONE
            // even when a number exists.
            if(isShoperList){
                btn_call.setVisibility(View.GONE);
                // 11: waiting for confirmation
                if(orderItemMeta.getStatus() == 11){
                    orderWaitConfirm.setVisibility(View.VISIBLE);
                } else {
                    orderWaitConfirm.setVisibility(View.GONE);
                }
                // Passes only the item id plus the caller's request code, so the calling activity
                // can tell which request the opened screen belongs to.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shopId = orderItemMeta.getItemId();
                        OrderPreviewActivityFactory.startForList(activity, shopId, requestCodeShoperEdit);
                    }
                });
            }

            // The progress bar stays visible until the callback gets a non-null bitmap; a null
            // result leaves it showing.
            if (StringUtils.isNotBlank(orderItemMeta.getImageId())) {
                image_shop_icon.setVisibility(View.VISIBLE);
                shop_icon_progress_bar.setVisibility(View.VISIBLE);
                ZhiyueApplication za = (ZhiyueApplication) activity.getApplication();
                // The same dimension is used for width and height, requesting a square icon.
                int picHeight = za.getSystemManager().getDimensionPixelSize(R.dimen.article_user_avatar_size);
                imageFetcher.loadImage(orderItemMeta.getImageId(), picHeight, picHeight, image_shop_icon, new ImageWorker.ImageQuery.Callback() {
                    @Override
                    public void handle(ImageWorker.ImageQuery imageQuery, Bitmap theBitmap) {
                        if (theBitmap != null) {
                            // When a cropped copy is made it is shown and the source is recycled;
                            // if cropping returns null, the source itself is displayed and so must
                            // not be recycled.
                            final Bitmap framedPhoto = ImageResizer.getCroppedBitmap(theBitmap);
                            if (framedPhoto != null) {
                                image_shop_icon.setImageBitmap(framedPhoto);
                                theBitmap.recycle();
                            } else {
                                image_shop_icon.setImageBitmap(theBitmap);
                            }
                            shop_icon_progress_bar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // With no image id both the icon and the spinner are hidden, so no empty frame or
                // spinner remains.
                shop_icon_progress_bar.setVisibility(View.GONE);
                image_shop_icon.setVisibility(View.GONE);
            }

        }
    }

    private void onCall(final OrderItemMeta orderItemMeta, final TextView text_call_count, final Activity activity) {
        // The confirm dialog names the owner's number; nothing is dialed or sent unless the user
        // confirms.
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.called_action_title), String.format(activity.getString(R.string.called_action_content), orderItemMeta.getOwnerTel()), activity.getString(R.string.called_action), true,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        if (orderItemMeta != null) {
                            // Prefixing "tel:" forms a telephone URI from the stored number.
                            ViewUtils.callTelephone(activity, "tel:" + orderItemMeta.getOwnerTel());
                            // The click is reported only when the item has an id; otherwise the
                            // call still happens but the count is not changed.
                            if (!StringUtils.isBlank(orderItemMeta.getItemId())) {
                                new UserClickCommiter((ZhiyueApplication) activity.getApplication()).commitShopTel(orderItemMeta.getOwnerTel(), orderItemMeta.getItemId(), new UserClickCommiter.UserClickCommiterCallback() {

                                    @Override
                                    public void handle(Exception e,
                                            ActionMessage message) {
                                        // Only a report with no exception and a non-null message
                                        // counts: times 2 becomes 3 and the label is shown, since
                                        // it may have been hidden while the count was 0.
                                        if (e == null && message != null) {
                                            orderItemMeta.setTimes(orderItemMeta.getTimes() + 1);
                                            text_call_count.setText(String.format(activity.getString(R.string.called_count), orderItemMeta.getTimes()));
                                            text_call_count.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
