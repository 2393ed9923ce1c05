/*
 * Holds a user's id, name, phone and anonymous flag; the only setter is setPhone, so the other
 * fields are read-only to code outside the package.
 */
package com.dormevio.zhiyue.android.model.meta.user;

public class User {
    String id;
    String name;
    String phone;
    boolean anonymous;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
