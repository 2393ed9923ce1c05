/*
 * Adds images from the camera or a picker for a subclass that owns the image list. Tapping the add
 * button offers two choices: take starts a capture that writes to a provider URI in the app image
 * directory, and peek snapshots the subclass's local paths and opens a content picker. The host
 * activity must forward onActivityResult, which turns each returned URI into a local file path and
 * passes the list to addLocalImages. takeUri and picked carry state from starting a request to its
 * result.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.service.ImageFileProvider;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ImageUploadControllerBase {

    /**
     * Receives max and the current image count after each change to the list.
     */
    public interface ImageChangeCallback {
        void onNewCount(int maxPerSel, int existCount);
    }

    protected final Activity activity;
    protected final SystemManager systemManager;
    protected final ZhiyueScopedImageFetcher imageFetcher;
    protected final LinearLayout holder;
    protected final View addButton;
    protected final int max;
    protected final ImageChangeCallback callback;
    final int takeRequest;
    final int peekRequest;
    final boolean single;
    /**
     * URI the camera writes to; take sets it, and the capture result reads it back.
     */
    Uri takeUri;
    /**
     * Local paths captured when a pick starts; they are placed ahead of the newly picked paths in
     * the result.
     */
    List<String> picked = new ArrayList<String>();

    public ImageUploadControllerBase(Activity activity, SystemManager systemManager, ZhiyueScopedImageFetcher imageFetcher,
                                     LinearLayout holder, View addButton, int takeRequest, int peekRequest,
                                     boolean single, int max, ImageChangeCallback callback) {
        this.activity = activity;
        this.systemManager = systemManager;
        this.imageFetcher = imageFetcher;
        this.holder = holder;
        this.addButton = addButton;
        this.takeRequest = takeRequest;
        this.peekRequest = peekRequest;
        this.single = single;
        this.max = max;
        this.callback = callback;
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImageUploadControllerBase.this.activity).setItems(R.array.image_add_options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 starts the camera and any other index opens the picker,
                                // so the order of entries in image_add_options decides which
                                // choice does what.
                                if (which == 0) {
                                    take();
                                } else {
                                    peek();
                                }
                            }
                        }).show();
            }
        });
    }

    void take() {
        // The timestamp gives each capture a new file name, and the provider maps that name back
        // into the image directory.
        takeUri = ImageFileProvider.getUri(new File(systemManager.getAppImageDir(), "take-" + System.currentTimeMillis()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takeUri);
        // The write grant lets the camera app write to this provider URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, takeRequest);
    }

    void peek() {
        picked = getLocalPaths();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Multiple selection is requested unless the controller is in single mode.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, peekRequest);
    }

    protected abstract void addLocalImages(List<String> paths);

    protected abstract List<String> getLocalPaths();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<String> paths = new ArrayList<String>();
        if (requestCode == takeRequest && takeUri != null) {
            paths.add(toPath(takeUri, 0));
        } else if (requestCode == peekRequest && data != null) {
            paths.addAll(picked);
            // A multi-select result lists its URIs in ClipData; otherwise the single URI is in
            // getData.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    // The index keeps file names distinct within one result, since the copies can
                    // fall in the same millisecond.
                    paths.add(toPath(data.getClipData().getItemAt(i).getUri(), i));
                }
            } else if (data.getData() != null) {
                paths.add(toPath(data.getData(), 0));
            }
        }
        // Drops entries for URIs that failed to copy, since toPath returns null on error.
        paths.removeAll(Collections.singleton(null));
        addLocalImages(paths);
    }

    String toPath(Uri uri, int i) {
        // file URIs already name a path and are used without copying; the camera's provider URI
        // from take is not one, so a capture is copied into a new peek file.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other URIs are copied into the app image directory under a name built from the current
        // time and the index.
        File file = new File(systemManager.getAppImageDir(), "peek-" + System.currentTimeMillis() + "-" + i);
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any open or copy failure yields null, which onActivityResult filters out.
            return null;
        }
    }
}
