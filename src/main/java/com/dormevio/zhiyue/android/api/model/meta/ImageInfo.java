/*
 * Wraps the id of an image, as returned by ZhiyueApi.uploadImage.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ImageInfo {
    String imageId;

    public ImageInfo() {
    }

    public ImageInfo(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }
}
