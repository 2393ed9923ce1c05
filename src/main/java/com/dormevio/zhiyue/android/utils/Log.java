/*
 * Forwards debug messages unchanged to the Android platform logger under the given tag.
 */
package com.dormevio.zhiyue.android.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
