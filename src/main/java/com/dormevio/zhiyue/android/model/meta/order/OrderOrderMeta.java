/*
 * Order as returned by order/place and order/info. It holds a result code and message, order id,
 * amount as text, payment details, status, product lines with counts, shop name, phone and the
 * user info map.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;
import java.util.Map;

public class OrderOrderMeta {
    int code;
    String message;
    String orderId;
    /**
     * Kept as a string, so callers must parse it before doing arithmetic.
     */
    String amount;
    Pay pay;
    int status;
    List<OrderProductCountMeta> products;
    String shopName;
    String phone;
    Map<String, String> userInfo;

    /**
     * Payment detail; only a numeric type is carried.
     */
    public static class Pay {
        int type;

        public int getType() {
            return type;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public Pay getPay() {
        return pay;
    }

    public int getStatus() {
        return status;
    }

    public List<OrderProductCountMeta> getProducts() {
        return products;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPhone() {
        return phone;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }
}
