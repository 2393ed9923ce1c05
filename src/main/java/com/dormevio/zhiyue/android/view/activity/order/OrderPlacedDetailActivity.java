/*
 * Shows one placed order: it fetches the order by the id in the Intent, keeps the result in a
 * field, then fills the shop name, amount, buyer line and one row per product. When the Intent's
 * type is "1" it also shows a reviews button that opens the product comment list. Nothing is drawn
 * until the fetch succeeds, and show() relies on the order field being set first.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class OrderPlacedDetailActivity extends FrameActivity {
    static final String ORDER_ID = "ORDER_ID";
    static final String TYPE = "TYPE";
    /**
     * Request code passed when opening the product comment list.
     */
    static final int REQUEST_REVIEWS = 1;
    /**
     * Set only after a successful fetch; show() and the reviews click both read it.
     */
    OrderOrderMeta order;

    public static void start(Activity activity, String orderId, String type) {
        Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_placed_detail);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.order_detail);
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderInfo(
                getIntent().getStringExtra(ORDER_ID), new GenericAsyncTask.Callback<OrderOrderMeta>() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, OrderOrderMeta result, int count) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        // A reply counts as failed on an exception, a null result, a non-zero code
                        // or a missing product list, so show() never iterates a null list.
                        if (e != null || result == null || result.getCode() != 0 || result.getProducts() == null) {
                            // The notice uses the exception message first, then the server
                            // message, else nothing.
                            notice(getString(R.string.load_data_failed) + (e != null ? e.getMessage()
                                    : result != null ? result.getMessage() : ""));
                            return;
                        }
                        order = result;
                        show();
                    }
                });
    }

    void show() {
        ((TextView) findViewById(R.id.text_shop_name)).setText(order.getShopName());
        ((TextView) findViewById(R.id.text_amount)).setText(String.format(getString(R.string.order_shop_amount), order.getAmount()));
        ((TextView) findViewById(R.id.text_order_buyer)).setText(order.getPhone()
                + (order.getUserInfo() == null ? "" : " " + order.getUserInfo().get("name") + " " + order.getUserInfo().get("address")));
        LinearLayout products = (LinearLayout) findViewById(R.id.lay_order_goods_root);
        // Rows are appended without clearing, which fits show() running once per successful fetch.
        for (OrderProductCountMeta product : order.getProducts()) {
            View v = getLayoutInflater().inflate(R.layout.pay_order_custormer_goods_list_item, products, false);
            ((TextView) v.findViewById(R.id.text_product_name)).setText(product.getName());
            ((TextView) v.findViewById(R.id.text_product_price)).setText("￥ " + product.getPrice());
            ((TextView) v.findViewById(R.id.text_product_count)).setText("x" + product.getNum());
            products.addView(v);
        }
        // Only orders of type "1" get the reviews button.
        if (StringUtils.equals(getIntent().getStringExtra(TYPE), "1")) {
            View reviews = findViewById(R.id.btn_reviews);
            reviews.setVisibility(View.VISIBLE);
            reviews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderProductCommentListActivity.start(getActivity(), order.getProducts(), order.getOrderId(), REQUEST_REVIEWS);
                }
            });
        }
    }
}
