/*
 * Plain id-and-name pair for a clip; the fields have getters only, so outside the package they are
 * fixed once constructed.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ClipBasic {
    String id;
    String name;

    public ClipBasic() {
    }

    public ClipBasic(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
