/*
 * Exercises the order confirmation screen. open builds a one-item cart from the stub API's product
 * and its shop, using a standalone count view to carry the quantity, and starts the screen for
 * result from host. Tests log in first, then check the prefilled form, pay-method switching,
 * validation order, server-side stock rejection and where a placed order leads.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderProductPlaceConfirmActivityTest extends StubTestBase {

    /**
     * The cart is keyed by product id and holds a ShopCartItem that pairs the count view with the
     * product, so the quantity is read from the view. The shop id, rev, title, owner name and pay
     * flag all come from the product's shop.
     */
    OrderProductPlaceConfirmActivity open(String productId, int count) throws Exception {
        OrderProductMeta p = app().getZhiyueModel().getApi().productInfo(productId);
        IncreaseDecreaseCountView countView = new IncreaseDecreaseCountView(host, null);
        countView.setCount(count);
        TreeMap<String, ShopCartItem> cart = new TreeMap<>();
        cart.put(productId, new ShopCartItem(countView, p));
        OrderItemMeta s = p.getShop();
        OrderProductPlaceConfirmActivity.startForResult(host, s.getItemId(), s.getRev(), s.getTitle(), s.getOwnerName(),
                s.canPay(), cart, 1);
        return next(host);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Fills in name and address with fixed values and waits for the screen to finish, so it suits
     * only orders expected to succeed. The address is later checked on the placed order and on
     * reuse.
     */
    void place(Activity a) {
        fill(a, R.id.edit_buyer_name, "Li Na");
        fill(a, R.id.edit_buyer_address, "5 Garden Lane");
        a.findViewById(R.id.btn_buy).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void placesCashOrder() throws Exception {
        login("13900000002", "buy123");
        OrderProductPlaceConfirmActivity c = open("p4", 2);
        assertEquals("13900000002", text(c, R.id.edit_buyer_phone));
        assertEquals("Noodle House", text(c, R.id.text_shop_name));
        assertEquals("共2件", text(c, R.id.text_count));
        // The amount is the count times the unit price: two of p4 give ￥30.00, and the single unit
        // in the online test gives ￥15.00.
        assertEquals("￥30.00", text(c, R.id.text_amount));
        assertTrue(((CheckBox) c.findViewById(R.id.check_select_cash)).isChecked());
        place(c);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The order is applied to the stub store, and p4's stock reads 98 afterward.
        assertEquals(98, server.product("p4").get("stock"));
        OrderPlacedDetailActivity order = next(c);
        waitFor(() -> text(order, R.id.text_shop_name).equals("Noodle House"));
        assertTrue(text(order, R.id.text_order_buyer).contains("5 Garden Lane"));
    }

    @Test
    public void onlineOrderGoesToPayWhichAnswersUnpaid() throws Exception {
        login("13900000002", "buy123");
        OrderProductPlaceConfirmActivity c = open("p4", 1);
        c.findViewById(R.id.lay_pay_online).performClick();
        assertTrue(((CheckBox) c.findViewById(R.id.check_select_online)).isChecked());
        assertFalse(((CheckBox) c.findViewById(R.id.check_select_cash)).isChecked());
        place(c);
        OrderPayActivity pay = next(c);
        assertEquals("￥15.00", text(pay, R.id.text_amount));
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay screen stays open when the stub answers that the order is unpaid.
        waitFor(() -> "未支付：unpaid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void formRulesAndLastBuyerEntries() throws Exception {
        login("13800000001", "shop123");
        OrderProductPlaceConfirmActivity c = open("p1", 1);
        c.findViewById(R.id.lay_pay_online).performClick();
        // p1's shop has online payment switched off, so the tap leaves the online box unchecked
        // and the label shows it.
        assertFalse(((CheckBox) c.findViewById(R.id.check_select_online)).isChecked());
        assertEquals("在线支付（商家未开通）", text(c, R.id.text_online_pay));

        // Validation checks the phone first and then name and address. A phone of only a space
        // counts as empty.
        fill(c, R.id.edit_buyer_phone, " ");
        c.findViewById(R.id.btn_buy).performClick();
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        fill(c, R.id.edit_buyer_phone, "13011112222");
        c.findViewById(R.id.btn_buy).performClick();
        assertEquals("请填写收货人和地址", ShadowToast.getTextOfLatestToast());

        place(c);
        // Clearing the user's phone shows that the next screen takes the phone, like the address,
        // from the last order rather than the profile.
        app().getZhiyueModel().getUser().setPhone(null);
        OrderProductPlaceConfirmActivity again = open("p1", 1);
        assertEquals("13011112222", text(again, R.id.edit_buyer_phone));
        assertEquals("5 Garden Lane", text(again, R.id.edit_buyer_address));

        // Forty-one units pass the form, but the server rejects them and its message is toasted
        // while the screen stays open.
        OrderProductPlaceConfirmActivity over = open("p1", 41);
        over.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> "not enough stock: Red bean bun".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(over.isFinishing());
    }
}
