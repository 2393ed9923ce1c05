/*
 * Caches product clip listings fetched through the API, keyed by clip and optional order, and
 * extends them page by page. loadNew serves a cached non-empty listing or fetches the first page
 * with cursor "0"; loadMore fetches the page after the stored next cursor and appends it to the
 * cached listing. After each fetch the listing is filtered and its headline entries are rebuilt
 * into HeadLine objects carrying article atoms. Map writes from loading happen under the write
 * lock of a shared read-write lock, and lookups take its read lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ProductClipManager {

    /**
     * Guards data. getItems takes the read lock, and because the lock is reentrant it can also
     * take it while the write lock is held, as loadMore does.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    /**
     * Listings are stored under the clip id alone when order is blank, otherwise under clip + "_"
     * + order, so clip "12" with order "3" is stored under "12_3".
     */
    final Map<String, ProductClipMetas> data = new TreeMap<String, ProductClipMetas>();
    final ZhiyueApi api;
    final ArticleAbstractTransform articleAbstractTransform;
    final HtmlParserImpl htmlParserImpl;
    final int maxArticleImageWidthPixels;

    public ProductClipManager(ZhiyueApi api, ArticleAbstractTransform articleAbstractTransform,
                              HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
        this.api = api;
        this.articleAbstractTransform = articleAbstractTransform;
        this.htmlParserImpl = htmlParserImpl;
        this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
    }

    public void clear() {
        data.clear();
    }

    /**
     * A blank clip removes nothing. A blank order removes only the clip-only key, so clearing "12"
     * with no order leaves "12_3" in place.
     */
    public void clear(String clip, String order) {
        rwLocker.writeLock().lock();
        if (!StringUtils.isBlank(clip)) {
            if (StringUtils.isBlank(order)) {
                data.remove(clip);
            } else {
                data.remove(clip + "_" + order);
            }
        }
        rwLocker.writeLock().unlock();
    }

    /**
     * A cached listing counts as a hit only when it is non-empty. Otherwise the first page is
     * fetched, and a null or empty result is returned without being stored, so the next call
     * fetches again.
     */
    public ProductClipMetas loadNew(String clip, String order, String lbs, String size) throws HttpException, DataParserException {
        ProductClipMetas productItemMetas = getItems(clip, order);
        if (productItemMetas == null || productItemMetas.size() <= 0) {
            productItemMetas = api.getProductClip(clip, order, lbs, "0", size);
            if (productItemMetas != null) {
                // Filtering and headline building finish before the listing becomes visible in the
                // map.
                productItemMetas.filter();
                genHeadLineList(productItemMetas);
            }
            try {
                rwLocker.writeLock().lock();
                if (productItemMetas != null && productItemMetas.size() > 0) {
                    putItems(clip, order, productItemMetas);
                }
            } finally {
                rwLocker.writeLock().unlock();
            }
        }

        return productItemMetas;
    }

    /**
     * Returns null for a blank clip or when nothing is cached under the derived key.
     */
    public ProductClipMetas getItems(String clip, String order) {
        try {
            rwLocker.readLock().lock();
            if (StringUtils.isBlank(clip)) {
                return null;
            }

            if (StringUtils.isBlank(order)) {
                return data.get(clip);
            } else {
                return data.get(clip + "_" + order);
            }
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Takes no lock itself; loadNew calls it while holding the write lock. A blank clip makes it a
     * no-op.
     */
    public void putItems(String clip, String order, ProductClipMetas items) {
        if (!StringUtils.isBlank(clip)) {
            if (StringUtils.isBlank(order)) {
                data.put(clip, items);
            } else {
                data.put(clip + "_" + order, items);
            }
        }
    }

    /**
     * Returns how many items this call fetched, not the total. That is the first page's size when
     * nothing was cached, 0 when the stored next cursor is zero or below, and otherwise the size
     * of the newly fetched page.
     */
    public int loadMore(String clip, String order, String lbs, String size) throws HttpException, DataParserException {
        ProductClipMetas productItemMetas = getItems(clip, order);

        int realSize = 0;
        if (productItemMetas == null) {
            productItemMetas = loadNew(clip, order, lbs, size);
            realSize = productItemMetas == null ? 0 : productItemMetas.size();
        } else if (productItemMetas.getLongNext() <= 0) {
            // 没有更多了
            return realSize;
        } else {
            // The fetch runs without holding the lock, so readers are not blocked while it runs.
            ProductClipMetas moreProductIds = api.getProductClip(clip, order, lbs, productItemMetas.getNext(), size);
            try {
                rwLocker.writeLock().lock();
                // Re-read under the write lock so the page is appended to the listing currently in
                // the map.
                productItemMetas = getItems(clip, order);
                // A page with no items but a non-blank next cursor still advances the cursor, so
                // later calls continue past it.
                if (moreProductIds != null
                        && (moreProductIds.size() > 0 || StringUtils.isNotBlank(moreProductIds.getNext()))) {
                    productItemMetas.getItems().addAll(moreProductIds.getItems());
                    productItemMetas.setNext(moreProductIds.getNext());
                }
                // Filtering and headlines are redone over the merged listing even when nothing was
                // appended.
                productItemMetas.filter();
                genHeadLineList(productItemMetas);
                realSize = moreProductIds == null ? 0 : moreProductIds.size();

            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        return realSize;
    }

    /**
     * A null headline list yields an empty built list rather than null.
     */
    private void genHeadLineList(ProductClipMetas productItemMetas) {
        List<HeadLineBvo> headlineList = productItemMetas.getHeadline();
        ArrayList<HeadLine> headline = new ArrayList<HeadLine>();
        if (headlineList != null) {
            for (HeadLineBvo bvo : headlineList) {
                headline.add(build(bvo));
            }
        }
        productItemMetas.setHeadlineBuilded(headline);
    }

    /**
     * Copies the display fields, then tries to build the article into a HEADLINE atom. Any
     * exception leaves the headline without an atom.
     */
    private HeadLine build(HeadLineBvo bvo) {
        HeadLine headLine = new HeadLine();
        headLine.setItemId(bvo.getItemId());
        headLine.setImageId(bvo.getImageId());
        headLine.setTitle(bvo.getTitle());
        headLine.setImageInfo(bvo.getImageInfo());

        Article article;
        VoArticleDetail voArticle = bvo.getArticle();
        CardMetaAtom atom;
        try {
            article = ArticleBuilder.make(voArticle, articleAbstractTransform, htmlParserImpl,
                    maxArticleImageWidthPixels);
            atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.HEADLINE);

            headLine.setAtom(atom);
        } catch (Exception e) {
            // a headline without a buildable article is kept without an atom
        }
        return headLine;
    }
}
