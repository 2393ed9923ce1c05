/*
 * Holds the state of one image-crop step: the index and draft of the image being cropped, an int
 * array of cancel marks, and the file name of the cropped result. It is a plain holder with
 * getters and setters and no logic of its own.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

public class ImageCropContext {
    int index;
    ImageDraftImpl curImage;
    int[] canceledList;
    String cropedFileName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ImageDraftImpl getCurImage() {
        return curImage;
    }

    public void setCurImage(ImageDraftImpl curImage) {
        this.curImage = curImage;
    }

    public int[] getCanceledList() {
        return canceledList;
    }

    public void setCanceledList(int[] canceledList) {
        this.canceledList = canceledList;
    }

    /**
     * Writes one slot of the existing array, so setCanceledList(int[]) must be called first with
     * an array longer than i.
     */
    public void setCanceledList(int i, int value) {
        canceledList[i] = value;
    }

    public String getCropedFileName() {
        return cropedFileName;
    }

    public void setCropedFileName(String cropedFileName) {
        this.cropedFileName = cropedFileName;
    }
}
