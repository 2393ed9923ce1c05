/*
 * Opens InternalBrowserActivity from the given activity, putting the title and URL under that
 * activity's TITLE and URL extra keys.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

public class InternalBrowserFactory {

    public static void start(Activity activity, String title, String url, boolean a, boolean b, String c,
                             boolean d) {
        activity.startActivity(new Intent(activity, InternalBrowserActivity.class)
                .putExtra(InternalBrowserActivity.TITLE, title).putExtra(InternalBrowserActivity.URL, url));
    }
}
