/*
 * Sends a broadcast with action ACTION_CLEAR_CLIP that carries the clip id under the CLIP_ID
 * extra, so any receiver registered for that action can clear that clip's badge.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.content.Intent;

public class BadgeBroadcast {
    public static final String ACTION_CLEAR_CLIP = "com.dormevio.zhiyue.android.CLEAR_CLIP_BADGE";
    public static final String CLIP_ID = "clipId";

    public static void clearAppClip(Context context, String clipId) {
        context.sendBroadcast(new Intent(ACTION_CLEAR_CLIP).putExtra(CLIP_ID, clipId));
    }
}
