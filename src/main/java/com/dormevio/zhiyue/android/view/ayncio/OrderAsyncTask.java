package com.dormevio.zhiyue.android.view.ayncio;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderProductManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.WithdrawRecordMetas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.HttpException;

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

    public void getAccountInfo(final String itemId, GenericAsyncTask.Callback<AccountInfoMeta> callback) {
        run(callback, new Callable<AccountInfoMeta>() {
            @Override
            public AccountInfoMeta call() throws Exception {
                AccountInfoMeta meta = api.getAccountInfo(itemId);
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
                if (message.getCode() == 0) {
                    zhiyueModel.getUser().setPhone(phone);
                }
                return message;
            }
        });
    }
}
