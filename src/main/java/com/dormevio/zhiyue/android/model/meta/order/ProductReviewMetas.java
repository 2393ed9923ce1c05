/*
 * Wraps a list of product review entries; the list starts empty rather than null.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class ProductReviewMetas {
    List<ProductReviewMeta> items = new ArrayList<ProductReviewMeta>();

    public List<ProductReviewMeta> getItems() {
        return items;
    }
}
