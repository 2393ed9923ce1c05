/*
 * Process-wide store that gives each object a numeric id, so that it can be passed around by id
 * and looked up later.
 */
package com.dormevio.zhiyue.android.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ZhiyueBundle {
    static final ZhiyueBundle instance = new ZhiyueBundle();
    final AtomicLong ids = new AtomicLong();
    final Map<Long, Object> data = new ConcurrentHashMap<Long, Object>();

    public static ZhiyueBundle getInstance() {
        return instance;
    }

    public long put(Object value) {
        // Ids start at 1 and only grow, so 0 never names an entry; concurrent puts always get
        // different ids.
        long id = ids.incrementAndGet();
        data.put(id, value);
        return id;
    }

    /**
     * Lookup leaves the entry in place; an unknown id returns null.
     */
    public Object peek(long id) {
        return data.get(id);
    }
}
