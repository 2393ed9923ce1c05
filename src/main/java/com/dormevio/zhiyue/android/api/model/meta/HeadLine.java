/*
 * Mutable holder for one headline entry: the item it points at, its image id and image info, its
 * title and the card atom it maps to. imageId and imageInfo are set independently, and nothing
 * here keeps them in agreement. ProductClipMetas stores a list of these as its built headlines,
 * kept apart from the raw headline list read from JSON.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

public class HeadLine {
    String itemId;
    String imageId;
    String title;
    ImageInfo imageInfo;
    CardMetaAtom atom;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public CardMetaAtom getAtom() {
        return atom;
    }

    public void setAtom(CardMetaAtom atom) {
        this.atom = atom;
    }
}
