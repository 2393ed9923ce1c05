/*
 * Caches per-item lists of order products in front of the remote API, keyed by item id. Each
 * change goes to the API first; when the reply allows it, the cached list is patched under the
 * write lock of a shared read-write lock. Reads go through getItems under the read lock. A list
 * must already be cached by loadNew or loadMore before create, remove or pin results show up in
 * it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderProductManager {

    /**
     * Guards the map and the cached lists' contents. getItems takes the read lock even while this
     * thread holds the write lock, which a reentrant read-write lock permits.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    /**
     * Cached product lists by item id; blank ids are never stored or looked up.
     */
    final Map<String, OrderProductMetas> data = new TreeMap<String, OrderProductMetas>();

    ZhiyueApi api;

    public OrderProductManager(ZhiyueApi api) {
        this.api = api;
    }

    public OrderProductMeta createProduct(String id, String itemId, String content, String name, String source,
                                          String price, String originPrice, int sale) throws HttpException, DataParserException {
        OrderProductMeta orderProductMeta = api.createOrderProduct(id, itemId, content, name, source, price, originPrice,
                sale);
        // If the item's list is not cached, only the API call happens and nothing local changes.
        OrderProductMetas productMetas = getItems(itemId);
        if (productMetas != null) {
            try {
                rwLocker.writeLock().lock();
                // A blank id means the API created a new product, so it is added; otherwise the
                // cached entry with that id is replaced.
                if (StringUtils.isBlank(id)) {
                    productMetas.addNewItem(orderProductMeta);
                } else {
                    productMetas.updateItem(orderProductMeta);
                }
            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        return orderProductMeta;
    }

    public ActionMessage productRemove(String id, String itemId) throws HttpException, DataParserException {
        ActionMessage actionMessage = api.productRemove(id);
        // Code 0 counts as success; only then is the product dropped from the cached list.
        if (actionMessage != null && actionMessage.getCode() == 0) {
            OrderProductMetas productMetas = getItems(itemId);
            if (productMetas != null) {
                try {
                    rwLocker.writeLock().lock();
                    productMetas.removeItem(id);
                } finally {
                    rwLocker.writeLock().unlock();
                }
            }
        }
        return actionMessage;
    }

    public ActionMessage productPin(String itemId, String id, boolean pin) throws HttpException, DataParserException {
        ActionMessage actionMessage = api.productPin(id, pin);
        if (actionMessage != null && actionMessage.getCode() == 0) {
            // Pinning moves the product within the cached list, while unpinning discards the whole
            // list so its order comes from the server on the next load.
            if (pin) {
                OrderProductMetas productMetas = getItems(itemId);
                if (productMetas != null) {
                    try {
                        rwLocker.writeLock().lock();
                        productMetas.pinItem(id);

                    } finally {
                        rwLocker.writeLock().unlock();
                    }
                }
            } else {
                clear(itemId);
            }
        }
        return actionMessage;
    }

    /**
     * Passes straight to the API without reading or changing the cache.
     */
    public ProductListClipsMeta productListClips(String id) throws HttpException, DataParserException {
        return api.productListClips(id);
    }

    public ActionMessage productApplyClip(String id, String clip) throws HttpException, DataParserException {
        return api.productApplyClip(id, clip);
    }

    public OrderProductMeta productInfo(String id) throws HttpException, DataParserException {
        return api.productInfo(id);
    }

    public void clear() {
        data.clear();
    }

    public void clear(String itemId) {
        rwLocker.writeLock().lock();
        if (!StringUtils.isBlank(itemId)) {
            data.remove(itemId);
        }
        rwLocker.writeLock().unlock();
    }

    /**
     * Returns the cached list when it has entries, otherwise fetches and caches the first page.
     */
    public OrderProductMetas loadNew(String itemId, String size) throws HttpException, DataParserException {
        OrderProductMetas productMetas = getItems(itemId);
        // An empty cached list is treated the same as no list.
        if (productMetas == null || productMetas.size() <= 0) {
            // Cursor "0" requests the first page.
            productMetas = api.productList(itemId, false, "0", size);
            try {
                rwLocker.writeLock().lock();
                // Empty replies are returned but not cached, so the next call asks the server
                // again.
                if (productMetas != null && productMetas.size() > 0) {
                    putItems(itemId, productMetas);
                }
            } finally {
                rwLocker.writeLock().unlock();
            }
        }

        return productMetas;
    }

    public OrderProductMetas getItems(String itemId) {
        try {
            rwLocker.readLock().lock();
            if (StringUtils.isBlank(itemId)) {
                return null;
            }
            return data.get(itemId);
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Takes no lock itself; loadNew calls it while already holding the write lock.
     */
    public void putItems(String itemId, OrderProductMetas items) {
        if (!StringUtils.isBlank(itemId)) {
            data.put(itemId, items);
        }
    }

    /**
     * Returns the number of products received by this call, not the list total: a cached list of
     * 20 with a positive next cursor and a 10-product reply grows to 30 and returns 10.
     */
    public int loadMore(String itemId, String size) throws HttpException, DataParserException {
        OrderProductMetas productMetas = getItems(itemId);

        int realSize = 0;
        if (productMetas == null) {
            productMetas = loadNew(itemId, size);
            realSize = productMetas == null ? 0 : productMetas.size();
        } else if (productMetas.getLongNext() <= 0) {
            // 没有更多了
            return realSize;
        } else {
            // Fetched before taking the lock, so the request does not block readers.
            OrderProductMetas moreProductIds = api.productList(itemId, false, productMetas.getNext(), size);
            try {
                rwLocker.writeLock().lock();
                // Re-read under the lock so the page is appended to whichever list is cached now.
                productMetas = getItems(itemId);
                if (moreProductIds != null
                        && (moreProductIds.size() > 0 || StringUtils.isNotBlank(moreProductIds.getNext()))) {
                    productMetas.getItems().addAll(moreProductIds.getItems());
                    productMetas.setNext(moreProductIds.getNext());
                }

                realSize = moreProductIds == null ? 0 : moreProductIds.size();

            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        return realSize;
    }
}
