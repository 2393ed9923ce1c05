/*
 * Wraps an Android Context to answer whether a connected network exists, to provide an image
 * directory in internal storage and to read dimension resources in pixels.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class SystemManager {
    final Context context;

    public SystemManager(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network at all, because getActiveNetworkInfo then
     * yields null.
     */
    public boolean netWorkable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public File getAppImageDir() {
        // The directory is created if needed on every call; when it already exists the same path
        // is returned unchanged.
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    public int getDimensionPixelSize(int id) {
        return context.getResources().getDimensionPixelSize(id);
    }
}
