/*
 * Unit tests of ClipMeta's derived values. They check how numbers map to SubType, the lbs flag
 * read from params, the first tag gated by the noneAll param, equality that ignores tag order, and
 * the column type lookup. clip() builds ClipMeta("c", "Goods", null) and sets sub, params and tags
 * on it.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.SubType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.Tag;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ClipMetaTest {

    static ClipMeta clip(int sub, Map<String, String> params, Tag... tags) {
        ClipMeta clip = new ClipMeta("c", "Goods", null);
        clip.setSub(sub);
        clip.setParams(params);
        // No tags gives a null list rather than an empty one; the getFirstTag and equals checks
        // below depend on that case.
        clip.setTags(tags.length == 0 ? null : List.of(tags));
        return clip;
    }

    @Test
    public void subTypes() {
        // 0, 3 and 4 map to NO_SUB, COUPON and PRODUCT, and 9 maps to MAX.
        assertEquals(SubType.NO_SUB, ClipMeta.toSubType(0));
        assertEquals(SubType.COUPON, ClipMeta.toSubType(3));
        assertEquals(SubType.PRODUCT, ClipMeta.toSubType(4));
        assertEquals(SubType.MAX, ClipMeta.toSubType(9));
        // sub 1 counts as a shop. The checks exclude each other: sub 4 is a product but not a
        // shop.
        assertTrue(clip(1, null).isShop());
        assertTrue(clip(3, null).isCoupon());
        assertTrue(clip(4, null).isProduct());
        assertFalse(clip(4, null).isShop());
    }

    @Test
    public void lbsAndFirstTag() {
        // isLbs is true only when params holds lbs="1"; null params and "0" both give false.
        assertFalse(clip(4, null).isLbs());
        assertFalse(clip(4, Map.of("lbs", "0")).isLbs());
        assertTrue(clip(4, Map.of("lbs", "1")).isLbs());
        // getFirstTag needs both noneAll="1" and a non-empty tag list; with tags but no params it
        // returns null.
        assertNull(clip(0, null, new Tag("t1", "A")).getFirstTag());
        assertNull(clip(0, Map.of("noneAll", "1")).getFirstTag());
        // With both present it returns the first tag's first value, "t1", even when more tags
        // follow.
        assertEquals("t1", clip(0, Map.of("noneAll", "1"), new Tag("t1", "A"), new Tag("t2", "B")).getFirstTag());
    }

    @Test
    public void equalsComparesTagsAsSets() {
        Tag a = new Tag("t1", "A"), b = new Tag("t2", "B");
        // The same tags in another order are equal.
        assertEquals(clip(4, null, a, b), clip(4, null, new Tag("t2", "B"), new Tag("t1", "A")));
        // A tag with the same first value but a different second value, a missing tag, or a
        // different sub each break equality.
        assertFalse(clip(4, null, a, b).equals(clip(4, null, a, new Tag("t2", "C"))));
        assertFalse(clip(4, null, a).equals(clip(4, null)));
        assertFalse(clip(4, null).equals(clip(3, null)));
    }

    @Test
    public void columnTypeStopsAtMax() {
        ClipMeta clip = clip(0, null);
        // Type 17 maps to ColumnType.order.
        clip.setType(17);
        assertEquals(ColumnType.order, clip.getColumnType());
        // The ordinal of max itself, and anything above it such as 40, gives null, so max is never
        // returned.
        clip.setType(ColumnType.max.ordinal());
        assertNull(clip.getColumnType());
        clip.setType(40);
        assertNull(clip.getColumnType());
    }
}
