/*
 * Keeps the ordered list of images attached to a draft and mirrors it into the holder layout.
 * Remote images are stored by image id and local ones by file path, each flagged local or not.
 * Every change to the list ends in refresh, which rebuilds the thumbnails, hides the add button at
 * max and reports the count through the callback. The base class drives camera capture and
 * picking, and hands results back through addLocalImages and getLocalPaths.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DraftImageController extends ImageUploadControllerBase {
    /**
     * Ordered draft images; the adding methods cap the size at max, while resetImageInfos copies a
     * list of any length.
     */
    List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();

    public DraftImageController(Activity activity, SystemManager systemManager, ZhiyueScopedImageFetcher imageFetcher,
                                LinearLayout holder, View addButton, int takeRequest, int peekRequest, boolean single,
                                int max, ImageChangeCallback callback) {
        super(activity, systemManager, imageFetcher, holder, addButton, takeRequest, peekRequest, single, max, callback);
        // Field initializers have run once super returns, so images is an empty list here and the
        // first render sets the add button and count correctly.
        refresh();
    }

    public void addRemoteImage(String imageId) {
        // Blank ids and additions beyond max are ignored, but refresh still runs.
        if (StringUtils.isNotBlank(imageId) && images.size() < max) {
            images.add(new ImageDraftImpl(imageId, false));
        }
        refresh();
    }

    @Override
    protected void addLocalImages(List<String> paths) {
        for (String path : paths) {
            // Paths past the cap are dropped: with max 3 and 2 images held, adding three paths
            // keeps only the first.
            if (images.size() < max) {
                images.add(new ImageDraftImpl(path, true));
            }
        }
        refresh();
    }

    @Override
    protected List<String> getLocalPaths() {
        // Collects only the local paths, in list order; the base class snapshots these when a pick
        // begins.
        List<String> paths = new ArrayList<String>();
        for (ImageDraftImpl image : images) {
            if (image.isLocal()) {
                paths.add(image.getPath());
            }
        }
        return paths;
    }

    public List<ImageDraftImpl> getImageInfos() {
        // Returns the live list rather than a copy, so changes made through it do not trigger
        // refresh.
        return images;
    }

    public boolean isEmpty() {
        return images.isEmpty();
    }

    public void clearImages(boolean all) {
        // Iterator.remove drops entries in place without a ConcurrentModificationException; with
        // all false, remote images are kept.
        for (Iterator<ImageDraftImpl> it = images.iterator(); it.hasNext(); ) {
            ImageDraftImpl image = it.next();
            if (all || image.isLocal()) {
                it.remove();
            }
        }
        refresh();
    }

    public void resetImageInfos(List<ImageDraftImpl> list) {
        // Copies the list, so later changes to the caller's list do not affect the draft.
        images = new ArrayList<ImageDraftImpl>(list);
        refresh();
    }

    void refresh() {
        holder.removeAllViews();
        // Each thumbnail is a square one fifth of the screen width, for example 216 pixels on a
        // 1080-pixel-wide display.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 5;
        for (ImageDraftImpl image : images) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.addView(view, new LinearLayout.LayoutParams(size, size));
            // Local files load straight from their path, while remote ids go through the fetcher,
            // which builds a URL for the given size.
            if (image.isLocal()) {
                imageFetcher.loadImageByUrl(image.getPath(), view, null);
            } else {
                imageFetcher.loadImage(image.getPath(), size, size, view, null);
            }
        }
        // The add button is shown only while there is room for another image.
        addButton.setVisibility(images.size() < max ? View.VISIBLE : View.GONE);
        callback.onNewCount(max, images.size());
    }
}
