/*
 * One page of products for a clip, with a next-page cursor, the raw headlines from the reply and a
 * separately built headline list. filter drops incomplete products, and hasMore tells whether
 * another page can be requested.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductClipMetas {
    List<OrderProductMeta> items = new ArrayList<OrderProductMeta>();
    String next;
    List<HeadLineBvo> headline;
    /**
     * transient, so Java serialization leaves it out; it is filled through setHeadlineBuilded.
     */
    transient ArrayList<HeadLine> headlineBuilded;

    public List<OrderProductMeta> getItems() {
        return items;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public long getLongNext() {
        try {
            return Long.parseLong(next);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean hasMore() {
        // More pages exist only when the cursor parses to a positive number: "20" gives true,
        // while "0", null or "abc" give false.
        return getLongNext() > 0;
    }

    public List<HeadLineBvo> getHeadline() {
        return headline;
    }

    public ArrayList<HeadLine> getHeadlineBuilded() {
        return headlineBuilded;
    }

    public void setHeadlineBuilded(ArrayList<HeadLine> headlineBuilded) {
        this.headlineBuilded = headlineBuilded;
    }

    public void filter() {
        for (Iterator<OrderProductMeta> it = items.iterator(); it.hasNext(); ) {
            OrderProductMeta meta = it.next();
            // Drops null entries and products lacking an id or a name, so later code can rely on
            // both being present.
            if (meta == null || StringUtils.isBlank(meta.getId()) || StringUtils.isBlank(meta.getName())) {
                it.remove();
            }
        }
    }
}
