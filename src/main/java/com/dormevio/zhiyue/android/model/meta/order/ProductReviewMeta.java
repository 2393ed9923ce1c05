/*
 * One review of a product: the product id, a status kept as text, a numeric score and the review
 * text.
 */
package com.dormevio.zhiyue.android.model.meta.order;

public class ProductReviewMeta {
    String productId;
    String status;
    int score;
    String text;

    public String getProductId() {
        return productId;
    }

    public String getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public String getText() {
        return text;
    }
}
