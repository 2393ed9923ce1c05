/*
 * Opens the shop order preview screen: start shows an order item's shop with the owner flag off,
 * while startForList opens a given shop with the owner flag on and expects a result under the
 * request code.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopPreviewActivity;

public class OrderPreviewActivityFactory {

    static Intent intent(Activity activity, String shopId, boolean owner) {
        return new Intent(activity, OrderShopPreviewActivity.class).putExtra(OrderShopPreviewActivity.ITEM_ID, shopId)
                .putExtra(OrderShopPreviewActivity.OWNER, owner);
    }

    public static void start(Activity activity, OrderItemMeta orderItemMeta) {
        // The order item's item id fills the ITEM_ID extra.
        activity.startActivity(intent(activity, orderItemMeta.getItemId(), false));
    }

    public static void startForList(Activity activity, String shopId, int requestCode) {
        activity.startActivityForResult(intent(activity, shopId, true), requestCode);
    }
}
