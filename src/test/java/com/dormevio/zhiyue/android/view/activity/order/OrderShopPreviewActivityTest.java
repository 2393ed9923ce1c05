/*
 * Covers shop rows and the shop preview screen. row inflates order_shop_item and binds a stub shop
 * through OrderShopAdapterViewHolder, either as a public listing or as an owner list with request
 * code 7. started taps a view and returns the class of the activity it launched. Tests check row
 * marks and call counts, dialing, the owner block and its result request, and the product list on
 * the preview. One test follows the owner path from the launcher through login and the shop list
 * to the management buttons and back.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountSettingActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class OrderShopPreviewActivityTest extends StubTestBase {

    View row(String shopId, boolean shoperList) throws Exception {
        OrderItemMeta shop = app().getZhiyueModel().getApi().shopInfo(shopId);
        View row = host.getLayoutInflater().inflate(R.layout.order_shop_item, null);
        // The last two arguments are the owner-list flag and the request code that an owner row
        // uses when it opens the preview for result.
        new OrderShopAdapterViewHolder(row).setData(shop, host, false, app().createScopedImageFetcher(), shoperList, 7);
        return row;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the next activity started from host, so it works only for views whose activity is
     * host, as rows built by row are.
     */
    String started(View tap) {
        tap.performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shopRowShowsShopAndCountsCalls() throws Exception {
        View row = row("s1", false);
        assertEquals("Lotus Bakery", text(row, R.id.text_shop_name));
        assertEquals("Fresh every morning.", text(row, R.id.text_shop_desc));
        assertEquals("07:00", text(row, R.id.text_shop_hours_begin));
        assertEquals("20:00", text(row, R.id.text_shop_hours_end));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_shop_coupon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_shop_member).getVisibility());
        // s1 starts with three recorded calls in the stub.
        assertEquals("已拨打3次", text(row, R.id.text_callcount));

        // The call asks for confirmation first. The positive button starts a dial intent for the
        // shop number, and the count rises from three to four both on the row and on the server.
        row.findViewById(R.id.btn_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(host.getMainLooper()).idle();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-5550101", dial.getDataString());
        waitFor(() -> text(row, R.id.text_callcount).equals("已拨打4次"));
        assertEquals(4, server.shop("s1").get("times"));

        // Both the info area and the icon open the preview.
        assertEquals(OrderShopPreviewActivity.class.getName(), started(row.findViewById(R.id.lay_shop_info)));
        assertEquals(OrderShopPreviewActivity.class.getName(), started(row.findViewById(R.id.lay_shop_icon)));
    }

    @Test
    public void shopRowMarksAndOwnerList() throws Exception {
        // s2 has neither the coupon mark nor the member mark, and its call count line is hidden.
        View plain = row("s2", false);
        assertEquals(View.GONE, plain.findViewById(R.id.image_shop_coupon).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.image_shop_member).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.text_callcount).getVisibility());

        // Status 11 on the stub shop makes the owner row show lay_wait_confirm. Owner rows hide
        // the call button and, when clicked, open the preview for result with request code 7 and
        // the OWNER flag set.
        server.shop("s1").put("status", 11);
        View owner = row("s1", true);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.lay_wait_confirm).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.btn_call).getVisibility());
        owner.performClick();
        ShadowActivity.IntentForResult shop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, shop.requestCode);
        assertTrue(shop.intent.getBooleanExtra(OrderShopPreviewActivity.OWNER, false));
    }

    @Test
    public void shopScreenListsProducts() throws Exception {
        OrderPreviewActivityFactory.start(host, app().getZhiyueModel().getApi().shopInfo("s1"));
        OrderShopPreviewActivity shop = next(host);
        ViewGroup products = (ViewGroup) shop.findViewById(R.id.lay_shop_products);
        // Products load after the screen opens, so the test waits for three rows. The first row is
        // p1, and opening it passes fromShop true, so the detail screen treats the shop link as a
        // way back.
        waitFor(() -> products.getChildCount() == 3);
        assertEquals("Lotus Bakery", text(shop.findViewById(R.id.lay_shop), R.id.text_shop_name));
        assertEquals("Red bean bun", text(products.getChildAt(0), R.id.text_product_name));
        assertEquals(View.GONE, shop.findViewById(R.id.lay_owner).getVisibility());
        products.getChildAt(0).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals("p1", detail.getStringExtra("productId"));
        assertTrue(detail.getBooleanExtra("fromShop", false));
    }

    @Test
    public void ownerReachesShopManagementFromTheLauncher() throws Exception {
        // The launcher asks for login before showing the owner's shops. The login result code is
        // replayed into main by hand, and main then opens the shop list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_my_shops).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        VipLoginActivity login = next(main);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("shop123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        MyShopListActivity list = next(main);
        ViewGroup shops = (ViewGroup) list.findViewById(R.id.lay_shops);
        waitFor(() -> shops.getChildCount() == 1);
        assertEquals("Lotus Bakery", text(shops.getChildAt(0), R.id.text_shop_name));
        shops.getChildAt(0).performClick();
        OrderShopPreviewActivity owner = next(list);
        waitFor(() -> owner.findViewById(R.id.lay_owner).getVisibility() == View.VISIBLE);
        owner.findViewById(R.id.btn_shop_products).performClick();
        assertEquals(ShopProductListActivity.class.getName(),
                shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
        owner.findViewById(R.id.btn_shop_account).performClick();
        assertEquals(ShopAccountSettingActivity.class.getName(),
                shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
        // Renaming the stub shop and then returning a cancelled result from the preview makes the
        // list fetch again, so even a cancel refreshes it.
        server.shop("s1").put("title", "Lotus Cafe");
        shadowOf(list).receiveResult(owner.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> text(shops.getChildAt(0), R.id.text_shop_name).equals("Lotus Cafe"));

        // A buyer owns no shops, so once the header progress hides the list is empty.
        login("13900000002", "buy123");
        MyShopListActivity none = Robolectric.buildActivity(MyShopListActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.header_progress).getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.lay_shops)).getChildCount());
    }
}
