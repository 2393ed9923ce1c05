/*
 * Loads bitmaps off the main thread and delivers them on it. loadImageByUrl queues decoding on a
 * shared pool of two threads, and decode reads either a local file or an http(s) URL. The result
 * is posted back to the main looper, where it is set on the view and passed to the optional
 * callback. recycleImageViewChilds walks a view tree and clears the drawable of each ImageView it
 * finds.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageWorker {
    /**
     * Static, so every worker and subclass shares the same two threads, and extra requests wait in
     * the queue.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static class ImageQuery {
        public final String url;
        public final ImageView imageView;

        public interface Callback {
            void handle(ImageQuery query, Bitmap bitmap);
        }

        public ImageQuery(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    public void loadImageByUrl(final String url, final ImageView imageView, final ImageQuery.Callback callback) {
        // Created on the calling thread but bound to the main looper, so the post lands on the UI
        // thread whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // The callback runs even when decoding failed, with a null bitmap, so
                        // callers can tell failure apart.
                        if (callback != null) {
                            callback.handle(new ImageQuery(url, imageView), bitmap);
                        }
                    }
                });
            }
        });
    }

    static Bitmap decode(String url) {
        // Anything not starting with "http" is treated as a file path; the prefix test also covers
        // https.
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url);
        }
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Buffers the whole response before decoding; any network or read error makes decode
            // return null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        } catch (Exception e) {
            return null;
        }
    }

    public static void recycleImageViewChilds(View view) {
        // Clearing the drawable drops the view's reference to its bitmap.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleImageViewChilds(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
