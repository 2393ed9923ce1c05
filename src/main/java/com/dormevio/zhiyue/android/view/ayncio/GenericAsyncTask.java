/*
 * Runs `work()` on a thread pool shared by all tasks, then calls `done()` on the main thread with
 * either the result or the caught exception; exactly one of the two is non-null unless `work()`
 * returns null. The `count` field lets a subclass record a number in `work()` for `done()` to
 * read. Each task instance has its own `count`.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GenericAsyncTask<T> {
    static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Callback<T> {
        void onBegin();

        void handle(Exception e, T result, int count);
    }

    protected int count;

    protected abstract T work() throws Exception;

    protected abstract void done(Exception e, T result);

    public void execute() {
        // The handler is bound to the main looper, so `done` runs on the UI thread even when
        // `execute` is called from another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = work();
                } catch (Exception e) {
                    error = e;
                }
                final T r = result;
                final Exception x = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done(x, r);
                    }
                });
            }
        });
    }
}
