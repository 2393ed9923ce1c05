/*
 * One product line in an order, with its price as text, a count and its images; it is
 * Serializable, so it can be used with Java serialization.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

public class OrderProductCountMeta implements Serializable {
    String id;
    String name;
    String price;
    int num;
    String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public String getImage() {
        return image;
    }

    public String[] getImages() {
        // Image ids are joined by ';': "a;b" gives ["a","b"], and null gives an empty array.
        return image == null ? new String[0] : image.split(";");
    }
}
