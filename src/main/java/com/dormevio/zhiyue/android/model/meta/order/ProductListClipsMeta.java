/*
 * Reply of product/clips for a product: a status, the clips and the approved clips, and the
 * application time as a raw long.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;

import java.util.List;

public class ProductListClipsMeta {
    int status;
    List<ClipBasic> clips;
    List<ClipBasic> approved;
    long applyTime;

    public int getStatus() {
        return status;
    }

    public List<ClipBasic> getClips() {
        return clips;
    }

    public List<ClipBasic> getApproved() {
        return approved;
    }

    public long getApplyTime() {
        return applyTime;
    }
}
