/*
 * Tests the screen where a product is applied to clips. open waits for lay_body to show, and
 * status reads the status line. The stub products cover one with no request, one pending, an old
 * approval and a fresh approval made through server.approveClips. Each case checks the status
 * text, the checkbox list and whether confirm still has a listener.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopProductApplyClipActivityTest extends StubTestBase {

    ShopProductApplyClipActivity open(String productId) {
        ShopProductApplyClipActivity.start(host, productId);
        ShopProductApplyClipActivity a = next(host);
        waitFor(() -> a.findViewById(R.id.lay_body).getVisibility() == View.VISIBLE);
        return a;
    }

    static String status(ShopProductApplyClipActivity a) {
        return ((TextView) a.findViewById(R.id.text_product_clip_status)).getText().toString();
    }

    @Test
    public void appliesToProductClips() {
        ShopProductApplyClipActivity a = open("p6");
        ViewGroup clips = (ViewGroup) a.findViewById(R.id.lay_clip);
        assertEquals(1, clips.getChildCount());
        assertEquals("Goods", ((TextView) clips.getChildAt(0).findViewById(R.id.text_clip)).getText().toString());
        assertEquals("未推广", status(a));
        // Clicking a clip row toggles its checkbox. A successful submit changes the status to the
        // text p3 also shows and locks the boxes, and a reopened screen keeps the choice with
        // confirm no longer wired.
        clips.getChildAt(0).performClick();
        assertTrue(a.listCheckBox.get(0).isChecked());
        a.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "审核中".equals(status(a)));
        assertEquals("已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());
        assertFalse(a.canChangeCheckbox);
        ShopProductApplyClipActivity again = open("p6");
        assertTrue(again.listCheckBox.get(0).isChecked());
        assertFalse(again.findViewById(R.id.btn_confirm).hasOnClickListeners());
    }

    @Test
    public void statusAndSevenDayRule() {
        ShopProductApplyClipActivity pending = open("p3");
        assertEquals("审核中", status(pending));
        assertTrue(pending.listCheckBox.get(0).isChecked());
        assertFalse(pending.findViewById(R.id.btn_confirm).hasOnClickListeners());

        // The older approval of p1 shows the clip name with a trailing space and leaves confirm
        // active. The fresh approval of p3 shows the same text but leaves confirm unwired, though
        // its rows can still be toggled.
        ShopProductApplyClipActivity old = open("p1");
        assertEquals("Goods ", status(old));
        assertTrue(old.findViewById(R.id.btn_confirm).hasOnClickListeners());

        server.approveClips("p3");
        ShopProductApplyClipActivity recent = open("p3");
        assertEquals("Goods ", status(recent));
        assertFalse(recent.findViewById(R.id.btn_confirm).hasOnClickListeners());
        ((ViewGroup) recent.findViewById(R.id.lay_clip)).getChildAt(0).performClick();
        assertTrue(recent.listCheckBox.get(0).isChecked());
    }

    @Test
    public void nothingSelectedNotices() {
        ShopProductApplyClipActivity a = open("p1");
        ((ViewGroup) a.findViewById(R.id.lay_clip)).getChildAt(0).performClick();
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择栏目", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_confirm).isEnabled());
    }
}
