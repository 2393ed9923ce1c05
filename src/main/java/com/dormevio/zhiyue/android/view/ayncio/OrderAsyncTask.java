/*
 * Turns each order, shop, payment, review, account and login operation of the model or its API
 * into an asynchronous call. Most methods wrap a `Callable` in `run`, which calls `onBegin` on the
 * caller's thread, runs the work through `GenericAsyncTask`, and passes exception, result and
 * count to the callback on the main thread. `createProduct` and `loadClipProducts` build
 * `GenericAsyncTask` directly: the first to upload images, the second to report a page count.
 * `placeOrder` and `getReviews` adapt their own callback interfaces onto `run`. `getAccountInfo`
 * and `loadWithdrawRecords` turn a non-zero response code into an exception, while the other
 * `ActionMessage` calls return it for the caller to inspect.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderProductManager;
import com.dormevio.zhiyue.android.model.manager.ProductClipManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.order.WithdrawRecordMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.apache.http.HttpException;

public class OrderAsyncTask {
    /**
     * The page size is passed to the managers as a string, so each page requests up to 20 items.
     */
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
        // `onBegin` runs synchronously before the work is queued, so UI changes it makes appear
        // before any result arrives. Nothing sets `count` on this path, so callbacks always
        // receive 0.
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
                // A refresh clears the shop's cached list only together with a new load. Loading
                // more never clears.
                if (isNew && refresh) {
                    manager.clear(itemId);
                }
                OrderProductMetas metas = null;
                if (isNew) {
                    metas = manager.loadNew(itemId, PAGE_SIZE);
                } else {
                    manager.loadMore(itemId, PAGE_SIZE);
                }
                // The manager's accumulated list is returned when it exists. This is how the
                // result of `loadMore`, which is not kept, reaches the caller. The `loadNew`
                // result is only a fallback.
                OrderProductMetas cached = manager.getItems(itemId);
                return cached != null ? cached : metas;
            }
        });
    }

    /**
     * The parameter order here is `(id, itemId)`, while `productPin` takes `(itemId, id)`. Check
     * the order at call sites.
     */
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
        // As in `run`, `onBegin` is called on the caller's thread before any upload starts.
        callback.onBegin();
        new GenericAsyncTask<OrderProductMeta>() {
            @Override
            protected OrderProductMeta work() throws Exception {
                // Images are handled one by one in list order. Local drafts are uploaded and
                // replaced by the returned image id, and remote drafts keep their path as the id.
                // Any failed upload aborts the whole creation, and the exception reaches the
                // callback.
                List<String> source = new ArrayList<String>();
                for (ImageDraftImpl image : images) {
                    source.add(image.isLocal() ? api.uploadImage(image.getPath()).getImageId() : image.getPath());
                }
                // The image ids are joined with ";". Prices use `Locale.US` with two decimals, so
                // 9.5 becomes "9.50" with a dot whatever the device locale. The manager receives
                // `desc` before `name`.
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
                // Keeps only product clips from the app's clip list. The result is empty when
                // there are none.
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
                // Clip ids are sent as one comma-joined string, for example ["a","b"] becomes
                // "a,b".
                return zhiyueModel.getOrderProductManager().productApplyClip(id, TextUtils.join(",", clips));
            }
        });
    }

    public void getAccountInfo(final String itemId, GenericAsyncTask.Callback<AccountInfoMeta> callback) {
        run(callback, new Callable<AccountInfoMeta>() {
            @Override
            public AccountInfoMeta call() throws Exception {
                AccountInfoMeta meta = api.getAccountInfo(itemId);
                // A non-zero code is raised as an `HttpException`, so the callback sees an error
                // with the server message instead of a failed meta object.
                if (meta.getCode() != 0) {
                    throw new HttpException(meta.getMessage());
                }
                return meta;
            }
        });
    }

    public void orderSetOnlinePay(final String itemId, final boolean enable,
                                  GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                // The raw `ActionMessage` is returned, and callers must check its code themselves.
                return api.setOnlinePay(itemId, enable);
            }
        });
    }

    public void withdrawApply(final String itemId, final float amount, final String password,
                              GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return api.withdrawApply(itemId, amount, password);
            }
        });
    }

    public void loadWithdrawRecords(final String itemId, GenericAsyncTask.Callback<WithdrawRecordMetas> callback) {
        run(callback, new Callable<WithdrawRecordMetas>() {
            @Override
            public WithdrawRecordMetas call() throws Exception {
                // As with account info, a non-zero code becomes an `HttpException`. Callers can
                // then assume a successful meta whenever no exception is reported.
                WithdrawRecordMetas metas = api.withdrawRecords(itemId);
                if (metas.getCode() != 0) {
                    throw new HttpException(metas.getMessage());
                }
                return metas;
            }
        });
    }

    public void bindCard(final String itemId, final String phone, final String account, final String bankName,
                         final String name, final String verifyCode, GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return api.bindCard(itemId, phone, account, bankName, name, verifyCode);
            }
        });
    }

    public void sendVerifyCode(final String phone, GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return api.sendVerifyCode(phone);
            }
        });
    }

    public void bindPhone(final String phone, final String verifyCode, GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                ActionMessage message = api.bindPhone(phone, verifyCode);
                // The phone is written into the locally held user only on code 0, so a rejected
                // bind leaves the user unchanged.
                if (message.getCode() == 0) {
                    zhiyueModel.getUser().setPhone(phone);
                }
                return message;
            }
        });
    }

    public interface OrderOrderCallback {
        void onBegin();

        void handle(Exception e, OrderOrderMeta meta);
    }

    public interface ProductReviewListCallback {
        void onBegin();

        void handle(Exception e, ProductReviewMetas metas, int newCount, boolean hasMore);
    }

    public void productInfo(final String id, GenericAsyncTask.Callback<OrderProductMeta> callback) {
        run(callback, new Callable<OrderProductMeta>() {
            @Override
            public OrderProductMeta call() throws Exception {
                return zhiyueModel.getOrderProductManager().productInfo(id);
            }
        });
    }

    public void placeOrder(final String itemId, final String rev, final Map<String, String> userInfo,
                           final TreeMap<String, String> productIdToCount, final String payMod,
                           final OrderOrderCallback callback) {
        // Adapts `OrderOrderCallback` onto `run`. The count that `run` passes is dropped.
        run(new GenericAsyncTask.Callback<OrderOrderMeta>() {
            @Override
            public void onBegin() {
                callback.onBegin();
            }

            @Override
            public void handle(Exception e, OrderOrderMeta result, int count) {
                callback.handle(e, result);
            }
        }, new Callable<OrderOrderMeta>() {
            @Override
            public OrderOrderMeta call() throws Exception {
                // The product-to-count map and the user info are sent as JSON strings. Because
                // `productIdToCount` is a `TreeMap`, its entries are written in key order.
                return api.placeOrder(itemId, rev, JsonWriter.writeValue(productIdToCount),
                        JsonWriter.writeValue(userInfo), payMod);
            }
        });
    }

    public void getReviews(final String orderId, boolean isNew, Object next, boolean hasMore,
                           final ProductReviewListCallback callback) {
        run(new GenericAsyncTask.Callback<ProductReviewMetas>() {
            @Override
            public void onBegin() {
                callback.onBegin();
            }

            @Override
            public void handle(Exception e, ProductReviewMetas result, int count) {
                // All reviews of the order come back in a single request. The new count is the
                // number of returned items, 0 for a null result, and `hasMore` is always reported
                // as false.
                callback.handle(e, result, result == null ? 0 : result.getItems().size(), false);
            }
        }, new Callable<ProductReviewMetas>() {
            @Override
            public ProductReviewMetas call() throws Exception {
                return api.getReviews(orderId);
            }
        });
    }

    public void postReview(final String orderId, final String productId, final int score, final String text,
                           GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return api.postReview(orderId, productId, score, text);
            }
        });
    }

    public void orderInfo(final String orderId, GenericAsyncTask.Callback<OrderOrderMeta> callback) {
        run(callback, new Callable<OrderOrderMeta>() {
            @Override
            public OrderOrderMeta call() throws Exception {
                return api.orderInfo(orderId);
            }
        });
    }

    public void pay(final String orderId, GenericAsyncTask.Callback<ActionMessage> callback) {
        run(callback, new Callable<ActionMessage>() {
            @Override
            public ActionMessage call() throws Exception {
                return api.pay(orderId);
            }
        });
    }

    public void shopInfo(final String itemId, GenericAsyncTask.Callback<OrderItemMeta> callback) {
        run(callback, new Callable<OrderItemMeta>() {
            @Override
            public OrderItemMeta call() throws Exception {
                return api.shopInfo(itemId);
            }
        });
    }

    public void loadMyShops(GenericAsyncTask.Callback<List<OrderItemMeta>> callback) {
        run(callback, new Callable<List<OrderItemMeta>>() {
            @Override
            public List<OrderItemMeta> call() throws Exception {
                return api.getMyShops();
            }
        });
    }

    public void login(final String phone, final String password, GenericAsyncTask.Callback<User> callback) {
        run(callback, new Callable<User>() {
            @Override
            public User call() throws Exception {
                // Login goes through the model rather than the API directly. The returned `User`,
                // or an exception, is passed to the callback unchanged.
                return zhiyueModel.login(phone, password);
            }
        });
    }

    public void loadClipProducts(final String clipId, final String orderType, final String lbs, final boolean isNew,
                                 final boolean remote, final GenericAsyncTask.Callback<ProductClipMetas> callback) {
        final ProductClipManager manager = zhiyueModel.getProductClipManager();
        // This builds its own task so that `work()` can set `count` for the callback, which `run`
        // cannot do.
        callback.onBegin();
        new GenericAsyncTask<ProductClipMetas>() {
            @Override
            protected ProductClipMetas work() throws Exception {
                ProductClipMetas metas = null;
                // For a new load, `remote` clears the cached clip list first. `count` is the size
                // of the first page, or 0 when the manager returns null.
                if (isNew) {
                    if (remote) {
                        manager.clear(clipId, orderType);
                    }
                    metas = manager.loadNew(clipId, orderType, lbs, PAGE_SIZE);
                    count = metas == null ? 0 : metas.size();
                } else {
                    // For loading more, `count` is the number the manager reports for the added
                    // page. The callback can use it to tell whether anything new arrived.
                    count = manager.loadMore(clipId, orderType, lbs, PAGE_SIZE);
                }
                // The cached list, including all pages loaded so far, is preferred over the single
                // page just fetched.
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
