/*
 * Read-only holder for one headline: its item and image ids, a title, image details and an
 * article. The fields are package-private and have no setters, so values reach them only from
 * outside the getters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class HeadLineBvo {
    String itemId;
    String imageId;
    String title;
    ImageInfo imageInfo;
    VoArticleDetail article;

    public String getItemId() {
        return itemId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public VoArticleDetail getArticle() {
        return article;
    }
}
