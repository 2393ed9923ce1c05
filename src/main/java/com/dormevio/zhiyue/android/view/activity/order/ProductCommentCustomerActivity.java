/*
 * Lets a buyer rate and review one product from an order. `start` packs the product, the order id
 * and an optional existing review into the launching intent. The review is serialised to JSON for
 * the intent. `onCreate` reads those extras back. When a review is present, it fills the rating
 * and text and locks the form, so the screen only displays it. `onPostClick` checks that at least
 * one star is set, posts through `OrderAsyncTask`, and returns `RESULT_OK` only when the server
 * answers with code 0.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ProductCommentCustomerActivity extends FrameActivity {
    static final String PRODUCT = "PRODUCT";
    static final String REVIEW = "REVIEW";
    static final String ORDER_ID = "ORDER_ID";
    OrderProductCountMeta product;

    public static void start(Activity activity, OrderProductCountMeta product, ProductReviewMeta review, String orderId,
                             int requestCode) {
        Intent intent = new Intent(activity, ProductCommentCustomerActivity.class);
        intent.putExtra(PRODUCT, product);
        intent.putExtra(ORDER_ID, orderId);
        // If serialising the review fails, the error is shown and the screen is not launched at
        // all, so the caller gets no result for `requestCode`.
        try {
            if (review != null)
                intent.putExtra(REVIEW, JsonWriter.writeValue(review));
        } catch (Exception e) {
            Notice.noticeException(activity, e);
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_comment_customer);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.product_comment_order);
        // The `PRODUCT` extra must be present: `getName()` runs on it directly, and `onPostClick`
        // later needs `product.getId()`.
        product = (OrderProductCountMeta) getIntent().getSerializableExtra(PRODUCT);
        ((TextView) findViewById(R.id.text_product_name)).setText(product.getName());
        String review = getIntent().getStringExtra(REVIEW);
        // An existing review means the product was already reviewed. The form is disabled and the
        // post button hidden even when parsing fails, because these steps run after the catch.
        if (review != null) {
            try {
                ProductReviewMeta meta = JsonParser.getValueEx(review, ProductReviewMeta.class);
                ((RatingBar) findViewById(R.id.rating_score)).setRating(meta.getScore());
                ((EditText) findViewById(R.id.edit_review_text)).setText(meta.getText());
            } catch (Exception e) {
                Notice.noticeException(this, e);
            }
            findViewById(R.id.rating_score).setEnabled(false);
            findViewById(R.id.edit_review_text).setEnabled(false);
            findViewById(R.id.btn_post).setVisibility(View.GONE);
        }
    }

    public void onPostClick(View v) {
        // The rating is truncated to an int, so 3.5 stars posts as 3. Any rating below one full
        // star becomes 0 and is rejected below.
        int score = (int) ((RatingBar) findViewById(R.id.rating_score)).getRating();
        if (score <= 0) {
            notice(R.string.product_comment_score_notice);
            return;
        }
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).postReview(
                getIntent().getStringExtra(ORDER_ID), product.getId(), score,
                ((EditText) findViewById(R.id.edit_review_text)).getText().toString().trim(),
                new GenericAsyncTask.Callback<ActionMessage>() {
                    @Override
                    public void onBegin() {
                        // Disabling the button while the request runs keeps a second tap from
                        // posting the same review twice. `handle` re-enables it on every outcome.
                        findViewById(R.id.btn_post).setEnabled(false);
                    }

                    @Override
                    public void handle(Exception e, ActionMessage message, int count) {
                        findViewById(R.id.btn_post).setEnabled(true);
                        // A null message with no exception is also treated as a failure and goes
                        // through `noticeException`.
                        if (e != null || message == null) {
                            Notice.noticeException(getActivity(), e);
                        } else if (message.getCode() != 0) {
                            notice(message.getMessage());
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
