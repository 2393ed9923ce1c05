/*
 * Records feed statistics and article-building failures as debug log lines under one tag.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

// analytics stand-in: events go to the log
public class ZhiyueEventTrace {
    static final String TAG = "ZhiyueEventTrace";

    public static void feedLoadStat(Context context, String stat) {
        Log.d(TAG, "feed: " + stat);
    }

    public static void foundArticleMakeException(String id, Exception e) {
        // The exception is logged through its toString, which gives its class and message.
        Log.d(TAG, "article " + id + ": " + e);
    }
}
