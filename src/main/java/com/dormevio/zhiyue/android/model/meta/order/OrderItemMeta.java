/*
 * Shop record returned by shop/info and shop/mine and nested in a product as its shop. It holds
 * title, owner contact, whether payment is possible, image, sales figures, a free-form params map,
 * memo, open and close times and status. Only times has a setter; everything else is read-only
 * after parsing.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.Map;

public class OrderItemMeta {
    String itemId;
    String rev;
    String title;
    String ownerName;
    String ownerTel;
    boolean canPay;
    String imageId;
    SellStat sellStat;
    /**
     * Free-form map whose value types depend on the JSON, so callers must check types before
     * casting.
     */
    Map<String, Object> params;
    String memo;
    String openTime;
    String closeTime;
    /**
     * The one field callers can change after parsing, through setTimes.
     */
    int times;
    int status;

    /**
     * Sales figures: a count, and a rate kept as text exactly as sent.
     */
    public static class SellStat {
        int sells;
        String rate;

        public int getSells() {
            return sells;
        }

        public String getRate() {
            return rate;
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getRev() {
        return rev;
    }

    public String getTitle() {
        return title;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerTel() {
        return ownerTel;
    }

    public boolean canPay() {
        return canPay;
    }

    public String getImageId() {
        return imageId;
    }

    public SellStat getSellStat() {
        return sellStat;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getMemo() {
        return memo;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getStatus() {
        return status;
    }
}
