/*
 * Product record used by product/info, product/save and the product lists. It holds id, shop item
 * id, name, description, prices as text, stock, images, pin flag, statistics, owning shop and
 * reviews. The pin flag is the only field with a setter; OrderProductMetas.pinItem sets it when it
 * moves a product to the top.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

public class OrderProductMeta {
    String id;
    String itemId;
    String name;
    String desc;
    String price;
    String regularPrice;
    int stock;
    List<ImageInfo> images;
    String imageId;
    boolean pin;
    Stat stat;
    OrderItemMeta shop;
    List<ProductReviewMeta> reviews;

    /**
     * Aggregate figures: a total, a rate kept as text and a review count.
     */
    public static class Stat {
        int total;
        String rate;
        int reviews;

        public int getTotal() {
            return total;
        }

        public String getRate() {
            return rate;
        }

        public int getReviews() {
            return reviews;
        }
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public double getDoublePrice() {
        // Parses the price text on each call; a non-numeric price throws NumberFormatException and
        // a null price throws NullPointerException.
        return Double.parseDouble(price);
    }

    public int getStock() {
        return stock;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isProductPin() {
        return pin;
    }

    public void setProductPin(boolean pin) {
        this.pin = pin;
    }

    public Stat getStat() {
        return stat;
    }

    public OrderItemMeta getShop() {
        return shop;
    }

    public List<ProductReviewMeta> getReviews() {
        return reviews;
    }
}
