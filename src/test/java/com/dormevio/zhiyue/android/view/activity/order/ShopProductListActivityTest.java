/*
 * Robolectric tests for the shop product list screen. Each test opens the list for a shop id and
 * waits for the first load to end, then checks one of these: the rows the adapter builds, the
 * option panel a tap toggles, the screens the panel's actions start, deletion after a confirm
 * dialog, paging, or the toast after a failed load. Rows are built straight from the adapter
 * rather than read from the visible list. Results from child screens are handed back by hand with
 * receiveResult.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopProductListActivityTest extends StubTestBase {

    /**
     * Passes itemId and fixed values for the other arguments, then returns only once the header
     * progress view is GONE, which these tests take as the end of the first load.
     * failedLoadNotices needs the progress view to be hidden after a failed request too.
     */
    ShopProductListActivity open(String itemId) {
        ShopProductListActivity.start(host, itemId, "i-s1", "Lotus Bakery", "215", "4.5");
        ShopProductListActivity list = next(host);
        waitFor(() -> list.findViewById(R.id.header_progress).getVisibility() == View.GONE);
        return list;
    }

    static ListView listView(Activity a) {
        return (ListView) a.findViewById(R.id.list_product);
    }

    /**
     * Asks the adapter for position i with a null convertView, so each call inflates a new row
     * from the adapter's current state. A row fetched earlier does not change when that state
     * changes later.
     */
    static View row(Activity a, int i) {
        return listView(a).getAdapter().getView(i, null, listView(a));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // a tap runs the option icon's animation; this plays it to its end
    static View toggle(Activity a, int i) {
        View row = row(a, i);
        row.performClick();
        Transformation t = new Transformation();
        // The call at time 0 fixes the animation's start time, so the call at 10000 ms lands past
        // its end and finishes it, as long as the animation is shorter than ten seconds.
        row.findViewById(R.id.img_option).getAnimation().getTransformation(0, t);
        row.findViewById(R.id.img_option).getAnimation().getTransformation(10000, t);
        // Builds the row again so the caller sees the state the click and the animation left
        // behind, not the view that was clicked.
        return row(a, i);
    }

    @Test
    public void listsShopProductsWithOptions() {
        ShopProductListActivity list = open("s1");
        // The adapter holds one entry more than there are products, so three products for s1 show
        // as four entries.
        assertEquals(3, listView(list).getAdapter().getCount() - 1);
        // Position 0 is the pinned product and position 2 is one with no stock.
        View pinned = row(list, 0), noStock = row(list, 2);
        assertEquals("Red bean bun", text(pinned, R.id.text_product_name));
        assertEquals("￥6.50", text(pinned, R.id.text_product_price));
        assertEquals("已售120件", text(pinned, R.id.text_sales_volume));
        assertEquals("库存40件", text(pinned, R.id.text_product_stock));
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.text_product_status).getVisibility());
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.image_product).getVisibility());
        assertEquals("Matcha roll", text(noStock, R.id.text_product_name));
        assertEquals("无库存", text(noStock, R.id.text_product_stock));
        // A row that is out of stock keeps the space of its status label but hides it: INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, noStock.findViewById(R.id.text_product_status).getVisibility());
        assertEquals(View.GONE, pinned.findViewById(R.id.lay_product_option).getVisibility());

        // The first tap opens the option panel and turns the arrow to the up drawable. A second
        // tap on the same position closes the panel again.
        View open = toggle(list, 0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.lay_product_option).getVisibility());
        assertEquals(R.drawable.product_item_option_up,
                shadowOf(((android.widget.ImageView) open.findViewById(R.id.img_option)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, toggle(list, 0).findViewById(R.id.lay_product_option).getVisibility());
    }

    @Test
    public void emptyShopShowsNone() {
        ShopProductListActivity list = open("s9");
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_none).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lay_body).getVisibility());
    }

    @Test
    public void clipEditAndAddOpenTheirScreens() {
        ShopProductListActivity list = open("s1");
        // Position 1 holds product p3, which is the product the clip screen must receive.
        toggle(list, 1).findViewById(R.id.text_product_clip).performClick();
        Intent clip = shadowOf(list).getNextStartedActivity();
        assertEquals(ShopProductApplyClipActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("p3", clip.getStringExtra(ShopProductApplyClipActivity.PRODUCT_ID));

        row(list, 1).findViewById(R.id.text_product_edit).performClick();
        // Peeking leaves the intent queued so that next(list) can still return the edit screen.
        // receiveResult later needs this same intent to answer the right request.
        Intent editIntent = shadowOf(list).peekNextStartedActivity();
        OrderProductDetailEditActivity edit = next(list);
        assertEquals("Egg tart box", edit.textProductName.getText().toString());
        assertEquals("30.00", edit.textProductOriginalPrice.getText().toString());
        assertEquals("25.00", edit.textProductPrice.getText().toString());
        assertEquals("12", edit.textProductStock.getText().toString());
        assertEquals(1, edit.imageController.getImageInfos().size());
        edit.textProductName.setText("Egg tart box of 8");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(edit::isFinishing);
        // The list renames row 1 only after the edit screen's result is delivered to it.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> "Egg tart box of 8".equals(text(row(list, 1), R.id.text_product_name)));

        list.findViewById(R.id.lay_btn_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderProductDetailEditActivity.class.getName(), add.getComponent().getClassName());
        // The add button opens the same edit screen but without a product id.
        assertNull(add.getStringExtra(OrderProductDetailEditActivity.OrderProductId));
    }

    @Test
    public void deleteAsksThenRemovesOnServer() {
        ShopProductListActivity list = open("s1");
        toggle(list, 2).findViewById(R.id.text_product_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three entries means two products plus the extra entry: p2, the out-of-stock product at
        // position 2, is gone from the list and from the server.
        waitFor(() -> listView(list).getAdapter().getCount() == 3);
        assertNull(server.product("p2"));
    }

    @Test
    public void loadsMoreAtTheEnd() throws Exception {
        // Adds 20 products to s1 before the list opens. With the three it already has, that makes
        // 23, and the first page shows 20 of them.
        for (int i = 0; i < 20; i++) {
            app().getZhiyueModel().getApi().createOrderProduct("", "s1", "d", "n" + i, "", "1.00", "2.00", 1);
        }
        ShopProductListActivity list = open("s1");
        assertEquals(20, listView(list).getAdapter().getCount() - 1);
        ((LoadMoreListView) listView(list)).onLoadMore();
        waitFor(() -> listView(list).getAdapter().getCount() - 1 == 23);
    }

    @Test
    public void failedLoadNotices() {
        // Points every request at port 1 on the loopback host, so the first load cannot connect.
        // open still returns because the progress view is hidden on failure.
        ZhiyueUrl.setBaseUrl("http://localhost:1/");
        open("s1");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取失败"));
    }
}
