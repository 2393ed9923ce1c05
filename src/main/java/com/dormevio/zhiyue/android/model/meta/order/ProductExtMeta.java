/*
 * Groups, for one product, its order line, its id and its review, each set separately by callers.
 * Nothing ties the three together, so productId need not match the ids held inside the other two.
 */
package com.dormevio.zhiyue.android.model.meta.order;

public class ProductExtMeta {
    OrderProductCountMeta orderProductCountMeta;
    String productId;
    ProductReviewMeta productReviewMeta;

    public OrderProductCountMeta getOrderProductCountMeta() {
        return orderProductCountMeta;
    }

    public void setOrderProductCountMeta(OrderProductCountMeta orderProductCountMeta) {
        this.orderProductCountMeta = orderProductCountMeta;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ProductReviewMeta getProductReviewMeta() {
        return productReviewMeta;
    }

    public void setProductReviewMeta(ProductReviewMeta productReviewMeta) {
        this.productReviewMeta = productReviewMeta;
    }
}
