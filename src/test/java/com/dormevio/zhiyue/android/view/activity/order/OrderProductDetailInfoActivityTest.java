/*
 * Drives the product detail screen end to end under Robolectric against the stub server. Each test
 * starts the screen from host, takes the started activity with next, and polls with waitFor before
 * touching it. The tests cover loading, refresh after stub data changes, load failure, the stock
 * checks in the buy dialog and the shop link. The buy path runs through the login screen and on to
 * order confirmation.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderProductDetailInfoActivityTest extends StubTestBase {

    /**
     * Returns only once product_detail is visible, so callers can read fields at once. A product
     * that fails to load never meets this wait, which is why the failing case starts the screen by
     * hand.
     */
    OrderProductDetailInfoActivity open(String id, boolean fromShop) {
        OrderProductDetailInfoActivity.start(host, id, fromShop);
        OrderProductDetailInfoActivity a = next(host);
        waitFor(() -> a.findViewById(R.id.product_detail).getVisibility() == View.VISIBLE);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // opens the buy dialog, presses + n times and buy
    static Dialog buy(Activity a, int n) {
        // The quantity dialog is taken as the newest dialog after the first buy click, so nothing
        // else may open a dialog in between.
        a.findViewById(R.id.btn_buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Child 2 of count_manager is pressed as the plus control. With zero presses the count
        // stays at nothing, which buyDialogAndLoginRules shows gives the choose-quantity toast.
        for (int i = 0; i < n; i++)
            ((ViewGroup) d.findViewById(R.id.count_manager)).getChildAt(2).performClick();
        d.findViewById(R.id.btn_buy).performClick();
        return d;
    }

    @Test
    public void showsProductShopAndReviewsAndReloadsOnPull() {
        OrderProductDetailInfoActivity.start(host, "p1", false);
        OrderProductDetailInfoActivity a = next(host);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> a.findViewById(R.id.product_detail).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Red bean bun", text(a, R.id.text_product_name));
        assertEquals("Lotus Bakery", text(a, R.id.text_shop_name));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.lay_reviews)).getChildCount());

        // Changing the stub record and then pulling refresh_root proves the screen fetches again
        // rather than keeping its first result.
        server.product("p1").put("name", "Big bun");
        pull(a.findViewById(R.id.refresh_root));
        waitFor(() -> text(a, R.id.text_product_name).equals("Big bun"));

        a.findViewById(R.id.lay_shop_info).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderShopPreviewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("s1", shop.getStringExtra(OrderShopPreviewActivity.ITEM_ID));
    }

    @Test
    public void failedLoadNoStockAndBackToShop() {
        OrderProductDetailInfoActivity.start(host, "p9", false);
        OrderProductDetailInfoActivity a = next(host);
        // p9 fails to load, so the test waits on the toast instead of calling open, whose
        // visibility wait would not be met.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载数据失败"));
        assertEquals(View.GONE, a.findViewById(R.id.product_detail).getVisibility());

        // Opened with fromShop true, the shop row finishes this screen instead of starting a shop
        // preview as in the first test.
        OrderProductDetailInfoActivity b = open("p2", true);
        b.findViewById(R.id.btn_buy).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.lay_shop_info).performClick();
        assertTrue(b.isFinishing());

        OrderProductDetailInfoActivity c = open("p1", false);
        // Pointing the base URL at an unreachable local port makes the refresh fail, and the
        // detail body must go back to hidden.
        ZhiyueUrl.setBaseUrl("http://localhost:1/");
        pull(c.findViewById(R.id.refresh_root));
        waitFor(() -> c.findViewById(R.id.product_detail).getVisibility() == View.GONE);
    }

    @Test
    public void anonymousBuyerLogsInThenConfirms() throws Exception {
        OrderProductDetailInfoActivity a = open("p3", false);
        // With no user logged in, buying two units brings up a prompt whose positive button leads
        // to login. The looper is idled so the start is recorded.
        buy(a, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        VipLoginActivity login = next(a);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13900000002");
        ((EditText) login.findViewById(R.id.edit_password)).setText("buy123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
        assertEquals("u2", app().getZhiyueModel().getUser().getId());

        // The login result is fed back by hand with the captured request intent, because
        // Robolectric does not route results on its own. Only then does the confirm screen open
        // with the chosen count of two.
        shadowOf(a).receiveResult(request, Activity.RESULT_FIRST_USER, null);
        shadowOf(a.getMainLooper()).idle();
        OrderProductPlaceConfirmActivity confirm = next(a);
        assertEquals("共2件", text(confirm, R.id.text_count));

        buy(a, 1);
        assertEquals("￥75.00", text(next(a), R.id.text_amount)); // the dialog keeps the last count (2)
    }

    @Test
    public void buyDialogAndLoginRules() {
        OrderProductDetailInfoActivity a = open("p3", false);
        // Zero presses leave no quantity, and thirteen presses exceed p3's stock. The first dialog
        // is dismissed so the second buy works on the dialog it opens.
        Dialog d = buy(a, 0);
        assertEquals("请选择购买数量", ShadowToast.getTextOfLatestToast());
        d.dismiss();
        buy(a, 13);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        VipLoginActivity.startForResult(host, 0);
        VipLoginActivity login = next(host);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13900000002");
        ((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(app().getZhiyueModel().getUser());
    }
}
