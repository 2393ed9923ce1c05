package com.dormevio.zhiyue.android.view.ayncio;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderProductManager;
import com.dormevio.zhiyue.android.model.manager.ProductClipManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class OrderAsyncTask {
    static final String PAGE_SIZE = "20";

    final ZhiyueModel zhiyueModel;
    final ZhiyueApi api;

    public OrderAsyncTask(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        this.api = zhiyueModel.getApi();
    }

    public interface OrderProductCallback {
        void onBegin();

        void handle(Exception e, OrderProductMeta meta);
    }

    <T> void run(final GenericAsyncTask.Callback<T> callback, final Callable<T> work) {
        callback.onBegin();
        new GenericAsyncTask<T>() {
            @Override
            protected T work() throws Exception {
                return work.call();
            }

            @Override
            protected void done(Exception e, T result) {
                callback.handle(e, result, count);
            }
        }.execute();
    }

    public void loadOrderProducts(final String itemId, final boolean isNew, final boolean refresh,
                                  GenericAsyncTask.Callback<OrderProductMetas> callback) {
        final OrderProductManager manager = zhiyueModel.getOrderProductManager();
        run(callback, new Callable<OrderProductMetas>() {
            @Override
            public OrderProductMetas call() throws Exception {
                if (isNew && refresh) {
                    manager.clear(itemId);
                }
                OrderProductMetas metas = null;
                if (isNew) {
                    metas = manager.loadNew(itemId, PAGE_SIZE);
                } else {
                    manager.loadMore(itemId, PAGE_SIZE);
                }
                OrderProductMetas cached = manager.getItems(itemId);
                return cached != null ? cached : metas;
            }
        });
    }

    public void productRemove(final String id, final String itemId, GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return zhiyueModel.getOrderProductManager().productRemove(id, itemId);
            }
        });
    }

    public void productPin(final String itemId, final String id, final boolean pin,
                           GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return zhiyueModel.getOrderProductManager().productPin(itemId, id, pin);
            }
        });
    }

    public void createProduct(final String id, final String itemId, final List<ImageDraftImpl> images,
                              final String name, final String desc, final double price, final double originalPrice,
                              final int stock, final OrderProductCallback callback) {
        callback.onBegin();
        new GenericAsyncTask<OrderProductMeta>() {
            @Override
            protected OrderProductMeta work() throws Exception {
                List<String> source = new ArrayList<String>();
                for (ImageDraftImpl image : images) {
                    source.add(image.isLocal() ? api.uploadImage(image.getPath()).getImageId() : image.getPath());
                }
                return zhiyueModel.getOrderProductManager().createProduct(id, itemId, desc, name, TextUtils.join(";", source),
                        String.format(Locale.US, "%.2f", price), String.format(Locale.US, "%.2f", originalPrice), stock);
            }

            @Override
            protected void done(Exception e, OrderProductMeta result) {
                callback.handle(e, result);
            }
        }.execute();
    }

    public void loadProductClips(GenericAsyncTask.Callback<List<ClipMeta>> callback) {
        run(callback, new Callable<List<ClipMeta>>() {
            @Override
            public List<ClipMeta> call() throws Exception {
                List<ClipMeta> clips = new ArrayList<ClipMeta>();
                for (ClipMeta clip : api.getAppClips()) {
                    if (clip.isProduct()) {
                        clips.add(clip);
                    }
                }
                return clips;
            }
        });
    }

    public void productListClips(final String id, GenericAsyncTask.Callback<ProductListClipsMeta> callback) {
        run(callback, new Callable<ProductListClipsMeta>() {
            @Override
            public ProductListClipsMeta call() throws Exception {
                return zhiyueModel.getOrderProductManager().productListClips(id);
            }
        });
    }

    public void productApplyClip(final String id, final ArrayList<String> clips,
                                 GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return zhiyueModel.getOrderProductManager().productApplyClip(id, TextUtils.join(",", clips));
            }
        });
    }

    public void loadClipProducts(final String clipId, final String orderType, final String lbs, final boolean isNew,
                                 final boolean remote, final GenericAsyncTask.Callback<ProductClipMetas> callback) {
        final ProductClipManager manager = zhiyueModel.getProductClipManager();
        callback.onBegin();
        new GenericAsyncTask<ProductClipMetas>() {
            @Override
            protected ProductClipMetas work() throws Exception {
                ProductClipMetas metas = null;
                if (isNew) {
                    if (remote) {
                        manager.clear(clipId, orderType);
                    }
                    metas = manager.loadNew(clipId, orderType, lbs, PAGE_SIZE);
                    count = metas == null ? 0 : metas.size();
                } else {
                    count = manager.loadMore(clipId, orderType, lbs, PAGE_SIZE);
                }
                ProductClipMetas cached = manager.getItems(clipId, orderType);
                return cached != null ? cached : metas;
            }

            @Override
            protected void done(Exception e, ProductClipMetas result) {
                callback.handle(e, result, count);
            }
        }.execute();
    }
}
