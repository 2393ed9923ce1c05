/*
 * Immutable snapshot of one cart line: the product and the count that the count widget held at
 * construction. Later changes in the widget do not reach an existing item, so a new item must be
 * built after the count changes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

public class ShopCartItem {
    final OrderProductMeta orderProductMeta;
    final int productCount;

    public ShopCartItem(IncreaseDecreaseCountView countView, OrderProductMeta orderProductMeta) {
        this.orderProductMeta = orderProductMeta;
        this.productCount = countView.getCount();
    }

    public OrderProductMeta getOrderProductMeta() {
        return orderProductMeta;
    }

    public Integer getProductCount() {
        return productCount;
    }
}
