/*
 * Shows short toast messages from a string, a string resource or an exception; an exception that
 * is null or has no message falls back to the generic unknown-error string.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;

public class Notice {

    public static void notice(Context context, int resId) {
        notice(context, context.getString(resId));
    }

    public static void notice(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void noticeException(Context context, Exception e) {
        notice(context, e == null || e.getMessage() == null ? context.getString(R.string.error_unknown) : e.getMessage());
    }
}
