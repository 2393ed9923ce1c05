/*
 * Adds loading by image id: ZhiyueUrl turns the id and target size into an image URL, which is
 * then loaded through ImageWorker.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;

public class ZhiyueScopedImageFetcher extends ImageWorker {

    public void loadImage(String imageId, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
        loadImageByUrl(ZhiyueUrl.genImageUrl0(imageId, width, height), imageView, callback);
    }
}
