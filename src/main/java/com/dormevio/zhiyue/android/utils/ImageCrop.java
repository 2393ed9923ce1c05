/*
 * Launches the system crop activity on src and asks it to write the result to dst instead of
 * returning the bitmap in the intent; the outcome arrives in onActivityResult under requestCode.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageCrop {

    public static void cropImageUri(Activity activity, Uri src, Uri dst, int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        // An aspect ratio of 1:1 fixes a square frame; outputX and outputY then size the output to
        // width by height.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        activity.startActivityForResult(intent, requestCode);
    }
}
