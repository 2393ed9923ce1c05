/*
 * Lists the current user's shops. It loads them with OrderAsyncTask on create and reloads them
 * whenever an activity started with REQUEST_SHOP_EDIT returns. Each result rebuilds the row
 * container from scratch, with one inflated row per shop bound by OrderShopAdapterViewHolder,
 * while the header progress bar covers the load.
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
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;

public class MyShopListActivity extends FrameActivity {
    static final int REQUEST_SHOP_EDIT = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyShopListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shop_list);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.my_shops);
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, so edits made before cancelling are also shown.
        if (requestCode == REQUEST_SHOP_EDIT) {
            load();
        }
    }

    void load() {
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        new OrderAsyncTask(application.getZhiyueModel()).loadMyShops(new GenericAsyncTask.Callback<List<OrderItemMeta>>() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, List<OrderItemMeta> shops, int count) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // A null list without an exception counts as a failure too; the message then has
                // nothing appended.
                if (e != null || shops == null) {
                    notice(getString(R.string.load_data_failed) + (e != null ? e.getMessage() : ""));
                    return;
                }
                LinearLayout list = (LinearLayout) findViewById(R.id.lay_shops);
                // Clears old rows so a reload does not duplicate shops.
                list.removeAllViews();
                // A new scoped image fetcher is made for each load and shared by all rows of that
                // load.
                ZhiyueScopedImageFetcher fetcher = application.createScopedImageFetcher();
                for (OrderItemMeta shop : shops) {
                    View row = getLayoutInflater().inflate(R.layout.order_shop_item, list, false);
                    // Passes the same request code that onActivityResult checks.
                    new OrderShopAdapterViewHolder(row).setData(shop, getActivity(), false, fetcher, true, REQUEST_SHOP_EDIT);
                    list.addView(row);
                }
            }
        });
    }
}
