/*
 * One page of products plus the cursor for the next page, with edits that keep the cached list in
 * step with server actions: add at the top, replace, remove and pin. Products are matched by id
 * through StringUtils.equals.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderProductMetas {
    List<OrderProductMeta> items = new ArrayList<OrderProductMeta>();
    String next;

    public List<OrderProductMeta> getItems() {
        return items;
    }

    public int size() {
        // A null list, as parsing may leave it, counts as zero.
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
            // A missing or non-numeric cursor gives 0, e.g. "abc" gives 0.
            return 0;
        }
    }

    public void addNewItem(OrderProductMeta meta) {
        // New products go first, ahead of pinned ones too.
        items.add(0, meta);
    }

    public void updateItem(OrderProductMeta meta) {
        // Replaces every entry with the same id, not only the first.
        for (int i = 0; i < items.size(); i++) {
            if (StringUtils.equals(items.get(i).getId(), meta.getId())) {
                items.set(i, meta);
            }
        }
    }

    public void removeItem(String id) {
        // Removal goes through the iterator, so no entries are skipped; every entry with the id is
        // removed.
        for (Iterator<OrderProductMeta> it = items.iterator(); it.hasNext(); ) {
            if (StringUtils.equals(it.next().getId(), id)) {
                it.remove();
            }
        }
    }

    public void pinItem(String id) {
        for (int i = 0; i < items.size(); i++) {
            OrderProductMeta meta = items.get(i);
            if (StringUtils.equals(meta.getId(), id)) {
                // Moves only the first match to the front and sets its pin flag, e.g. [A,B,C]
                // pinning C gives [C,A,B]; an unknown id changes nothing.
                items.remove(i);
                meta.setProductPin(true);
                items.add(0, meta);
                return;
            }
        }
    }
}
