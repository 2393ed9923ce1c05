/*
 * Copies a clip's id, sub type and location flag once at construction, so later changes to the
 * clip object are not seen here.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

public class MainMeta {
    public final String clipId;
    public final int dataType;
    public final boolean lbs;

    public MainMeta(ClipMeta clip) {
        clipId = clip.getId();
        dataType = clip.getSub();
        lbs = clip.isLbs();
    }

    public String getClipId() {
        return clipId;
    }
}
