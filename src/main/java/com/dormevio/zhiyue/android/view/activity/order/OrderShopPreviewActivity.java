/*
 * Previews a shop by the item id in the Intent. It first fetches the shop, then shows its header
 * through OrderShopAdapterViewHolder and, only for owners, the product and account buttons. Only
 * after that does it fetch the shop's products and list each with price and stock. The second
 * fetch needs the shop's item id, so it starts only from showShop after the first succeeds, and
 * both calls share one OrderAsyncTask.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountSettingActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class OrderShopPreviewActivity extends FrameActivity {
    /**
     * Intent extras: the shop id to load, and whether to show the owner controls (false when
     * absent).
     */
    public static final String ITEM_ID = "ITEM_ID";
    public static final String OWNER = "OWNER";
    OrderAsyncTask orderAsyncTask;
    OrderItemMeta shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_shop_preview);
        initSlidingMenu();
        orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
        orderAsyncTask.shopInfo(getIntent().getStringExtra(ITEM_ID), new GenericAsyncTask.Callback<OrderItemMeta>() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, OrderItemMeta result, int count) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // A result without an item id is treated as a failure, since every later step uses
                // that id.
                if (e != null || result == null || result.getItemId() == null) {
                    notice(getString(R.string.load_data_failed) + (e != null ? e.getMessage() : ""));
                    return;
                }
                shop = result;
                showShop();
            }
        });
    }

    void showShop() {
        ((TextView) findViewById(R.id.header_title)).setText(shop.getTitle());
        new OrderShopAdapterViewHolder(findViewById(R.id.lay_shop)).setData(shop, this, true,
                ((ZhiyueApplication) getApplication()).createScopedImageFetcher());
        // The owner panel and its two buttons are wired only when OWNER is true.
        if (getIntent().getBooleanExtra(OWNER, false)) {
            findViewById(R.id.lay_owner).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_shop_products).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sales count is turned into a String before being passed on.
                    ShopProductListActivity.start(getActivity(), shop.getItemId(), shop.getImageId(), shop.getTitle(),
                            "" + shop.getSellStat().getSells(), shop.getSellStat().getRate());
                }
            });
            findViewById(R.id.btn_shop_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopAccountSettingActivity.start(getActivity(), shop.getItemId(), shop.canPay());
                }
            });
        }
        // Runs only after the shop loaded, because it needs shop.getItemId().
        orderAsyncTask.loadOrderProducts(shop.getItemId(), true, true, new GenericAsyncTask.Callback<OrderProductMetas>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception e, OrderProductMetas result, int count) {
                if (e != null || result == null) {
                    notice(getString(R.string.load_data_failed) + (e != null ? e.getMessage() : ""));
                    return;
                }
                LinearLayout products = (LinearLayout) findViewById(R.id.lay_shop_products);
                // Clears earlier rows before adding the new ones.
                products.removeAllViews();
                for (final OrderProductMeta product : result.getItems()) {
                    View v = getLayoutInflater().inflate(R.layout.pay_order_custormer_goods_list_item, products, false);
                    ((TextView) v.findViewById(R.id.text_product_name)).setText(product.getName());
                    ((TextView) v.findViewById(R.id.text_product_price)).setText("￥ " + product.getPrice());
                    ((TextView) v.findViewById(R.id.text_product_count)).setText(product.getStock() > 0
                            ? String.format(getString(R.string.product_stock), "" + product.getStock())
                            : getString(R.string.product_stock_not_enough));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The product is final so each row's listener opens its own product.
                            OrderProductDetailInfoActivity.start(getActivity(), product.getId(), true);
                        }
                    });
                    products.addView(v);
                }
            }
        });
    }
}
