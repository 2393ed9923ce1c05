/*
 * Image in a draft, given by a path and a flag saying whether the path is local. The path can be
 * replaced later; the flag is set only by the constructor and is false by default.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class ImageDraftImpl {
    String path;
    boolean local;

    public ImageDraftImpl() {
    }

    public ImageDraftImpl(String path, boolean local) {
        this.path = path;
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
