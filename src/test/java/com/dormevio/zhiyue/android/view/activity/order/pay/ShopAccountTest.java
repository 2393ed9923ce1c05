/*
 * Robolectric tests for a shop owner's account screens: the settings screen with its sums, card
 * binding and withdraw button, the pay-mode switch, the withdraw form and the pay-record list.
 * Most tests log in as one of two owners, start a screen through its static start method, and
 * drive it by typing into and clicking views by id, with waitFor covering each network round trip.
 * Verify codes come from server.lastVerifyCode rather than from a phone. Results of child screens
 * are delivered by hand with receiveResult. The tests expect s1 to start with 250 unpaid and no
 * card, and s2 to have a card but a balance under the withdraw threshold.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopAccountTest extends StubTestBase {
    /**
     * OWNER owns shop s1 and OWNER2 owns shop s2, the pairings the tests use when they log in and
     * open those shops.
     */
    static final String OWNER = "13800000001", OWNER_PW = "shop123", OWNER2 = "13700000003", OWNER2_PW = "shop456";

    /**
     * Logs in only when phone is non-null, so passing null opens the screen without this call
     * logging anyone in, which failedLoadOrNoUserFinishes relies on.
     */
    ShopAccountSettingActivity open(String phone, String pw, String itemId) throws Exception {
        if (phone != null) {
            login(phone, pw);
        }
        ShopAccountSettingActivity.start(host, itemId, false);
        return next(host);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Answers the parent's request with the child's result code and data, using the intent the
     * child was started with as the request being answered.
     */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountShowsSumsBindsCardAndReloadsAfterWithdraw() throws Exception {
        ShopAccountSettingActivity a = open(OWNER, OWNER_PW, "s1");
        // The account loads asynchronously, so the test waits until the unpaid sum shows s1's
        // starting 250.0元.
        waitFor(() -> text(a, R.id.text_account_unpayed_sum).equals("250.0元"));
        assertEquals("0.0元", text(a, R.id.text_account_payed_sum));
        // With no card bound, the card hint shows and the withdraw button stays hidden.
        assertTrue(shown(a, R.id.text_card_number_hint) && !shown(a, R.id.btn_ask_for_pay));

        click(a, R.id.lay_bind_card);
        ShopAccountCardBindActivity card = next(a);
        // No send button is clicked here, so the code the test waits for is requested by the bind
        // screen when it opens.
        waitFor(() -> server.lastVerifyCode(OWNER) != null);
        type(card, R.id.edit_account, "6222000011112222");
        type(card, R.id.edit_bank_name, "BOC");
        type(card, R.id.edit_name, "Wang Lei");
        type(card, R.id.edit_verify_code, server.lastVerifyCode(OWNER));
        click(card, R.id.btn_bind);
        waitFor(card::isFinishing);
        back(a, card);
        // Once the result is back, the settings screen reloads and shows the card masked to its
        // last four digits. With 250 available, the withdraw button appears and the threshold
        // notice stays hidden.
        waitFor(() -> text(a, R.id.text_card_number).equals("************2222"));
        assertTrue(shown(a, R.id.btn_ask_for_pay) && !shown(a, R.id.text_withdraw_threshold));

        click(a, R.id.btn_ask_for_pay);
        Intent withdraw = shadowOf(a).getNextStartedActivity();
        // The withdraw screen receives the whole unpaid sum as its AMOUNT extra.
        assertEquals(250f, withdraw.getFloatExtra("AMOUNT", 0), 0);
        // Instead of filling in the withdraw screen, the test applies for 150 through the API and
        // then returns RESULT_OK. That makes the settings screen reload: 150 moves to the paid sum
        // and the button is replaced by the disabled 提现中 one.
        app().getZhiyueModel().getApi().withdrawApply("s1", 150f, OWNER_PW);
        shadowOf(a).receiveResult(withdraw, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(a, R.id.text_account_payed_sum).equals("150.0元"));
        assertEquals("提现中", text(a, R.id.btn_ask_for_pay_invalid));
        assertTrue(shown(a, R.id.btn_ask_for_pay_invalid) && !shown(a, R.id.btn_ask_for_pay));
    }

    @Test
    public void payModeSwitchesOnlinePayAndOpensRateInfo() throws Exception {
        login(OWNER2, OWNER2_PW);
        // The tests read the first flag as online pay being on, which is why the box starts
        // checked, and the second flag as a card being bound.
        ShopAccountPayModeActivity.startForResult(host, "s2", true, true, 1);
        ShopAccountPayModeActivity p = next(host);
        CheckBox check = p.findViewById(R.id.check_select_2);
        assertTrue(check.isChecked());
        click(p, R.id.lay_pay_online);
        waitFor(() -> !check.isChecked());
        // Unchecking also turns online pay off on the server, as s2's canPay shows.
        assertEquals(false, server.shop("s2").get("canPay"));

        click(p, R.id.lay_rate_info);
        InternalBrowserActivity browser = next(p);
        assertEquals("费率说明", text(browser, R.id.header_title));
        assertEquals("http://www.payhost.example/rate/rate?appId=zhiyue-demo",
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Finishing reports RESULT_OK with the current online-pay state, false after the switch,
        // so the caller can pick it up.
        p.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertFalse(shadowOf(p).getResultIntent().getBooleanExtra("ONLINE_PAY_ENABLE", true));
    }

    @Test
    public void withdrawWithRightPasswordShowsAlertThenOk() throws Exception {
        login(OWNER, OWNER_PW);
        ShopAccountWithdrawApplyActivity.startForResult(host, "s1", 250f, 1);
        ShopAccountWithdrawApplyActivity w = next(host);
        // The username shown is the owner's phone with all but its last four digits masked.
        assertEquals("*******0001", text(w, R.id.username));
        type(w, R.id.password, OWNER_PW);
        click(w, R.id.btn_check);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已申请提现250.0元，请等待到账", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(w::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // The server now marks s1's account with status 1, the same state the withdrawal in the
        // first test puts it in.
        assertEquals(1, app().getZhiyueModel().getApi().getAccountInfo("s1").getStatus());
    }

    @Test
    public void withdrawNeedsRightPasswordAndShowsRefusals() throws Exception {
        login(OWNER, OWNER_PW);
        ShopAccountWithdrawApplyActivity.startForResult(host, "s1", 999f, 1);
        ShopAccountWithdrawApplyActivity w = next(host);
        // An empty password is refused with a toast before any request goes out.
        click(w, R.id.btn_check);
        assertEquals("请输入密码", toast());
        type(w, R.id.password, "wrong");
        click(w, R.id.btn_check);
        // A wrong password shows the error message view, not a toast.
        waitFor(() -> shown(w, R.id.error_msg));
        type(w, R.id.password, OWNER_PW);
        click(w, R.id.btn_check);
        // With the right password, asking for 999 against a balance of 250 is refused by the
        // server. Its message appears after 操作失败: in a toast, the error view is hidden again and
        // the screen stays open.
        waitFor(() -> !shown(w, R.id.header_progress));
        assertEquals("操作失败:amount over balance", toast());
        assertFalse(shown(w, R.id.error_msg) || w.isFinishing());
    }

    @Test
    public void belowThresholdWithdrawIsDisabledAndRecordsAndPayModeResultAreKept() throws Exception {
        ShopAccountSettingActivity a = open(OWNER2, OWNER2_PW, "s2");
        // s2 already has a card ending in 1234, but its balance is under the threshold, so the
        // disabled button and the threshold notice show instead of the withdraw button.
        waitFor(() -> text(a, R.id.text_card_number).equals("************1234"));
        assertTrue(shown(a, R.id.btn_ask_for_pay_invalid) && shown(a, R.id.text_withdraw_threshold));
        assertFalse(shown(a, R.id.btn_ask_for_pay));

        click(a, R.id.lay_withdraw_list);
        ShopAccountPayRecordListActivity r = next(a);
        ListView list = r.findViewById(R.id.list_records);
        waitFor(() -> list.getAdapter() != null);
        // The pattern accepts either of two adjacent dates, so the check does not depend on one
        // exact day.
        assertTrue(((String) list.getAdapter().getItem(0)).matches("120.0元  2023-11-1[45]  已到账"));

        click(a, R.id.lay_pay_mode);
        Intent mode = shadowOf(a).getNextStartedActivity();
        // The pay-mode screen is told that a card is bound. The result the test sends back sets
        // canPayOnline, which is read at once with no wait.
        assertTrue(mode.getBooleanExtra("ACCOUNT_CARD_BINDED", false));
        shadowOf(a).receiveResult(mode, Activity.RESULT_OK, new Intent().putExtra("ONLINE_PAY_ENABLE", true));
        assertTrue(a.canPayOnline);
    }

    @Test
    public void withoutPhoneTheBindPhoneScreenComesFirst() throws Exception {
        ShopAccountSettingActivity a = open(OWNER, OWNER_PW, "s1");
        // Waits until the account has loaded, then clears the user's phone so that the card-bind
        // click finds no phone and opens the bind-phone screen first.
        waitFor(() -> a.accountInfoMeta != null);
        app().getZhiyueModel().getUser().setPhone(null);
        click(a, R.id.lay_bind_card);
        VipBindPhoneActivity b = next(a);
        type(b, R.id.edit_phone, "13600000009");
        click(b, R.id.btn_send_code);
        waitFor(() -> server.lastVerifyCode("13600000009") != null);
        String code = server.lastVerifyCode("13600000009");
        type(b, R.id.edit_verify_code, code);
        click(b, R.id.btn_bind);
        waitFor(b::isFinishing);
        assertEquals("13600000009", app().getZhiyueModel().getUser().getPhone());
        // Once the phone is bound and the result returns, card binding opens next. It carries over
        // the verify code just used and shows the new phone masked.
        back(a, b);
        ShopAccountCardBindActivity card = next(a);
        assertEquals(code, text(card, R.id.edit_verify_code));
        assertEquals("*******0009", text(card, R.id.text_phone));
    }

    @Test
    public void payModeWithoutCardOrRefusedShowsNotice() throws Exception {
        login(OWNER, OWNER_PW);
        ShopAccountPayModeActivity.startForResult(host, "s1", false, false, 1);
        ShopAccountPayModeActivity p = next(host);
        // With the card flag false, the screen refuses on its own with a toast.
        click(p, R.id.lay_pay_online);
        assertEquals("请先绑定银行卡", toast());

        ShopAccountPayModeActivity.startForResult(host, "s1", false, true, 1);
        ShopAccountPayModeActivity q = next(host);
        // With the card flag true but no card on s1's account, the server refuses, and the toast
        // shows its message after 操作失败.
        click(q, R.id.lay_pay_online);
        waitFor(() -> !shown(q, R.id.header_progress));
        assertEquals("操作失败bind a bank card first", toast());
        // A switch that failed leaves the result as RESULT_CANCELED when the screen finishes.
        q.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
    }

    @Test
    public void failedLoadOrNoUserFinishes() throws Exception {
        // No login happens here, so the server refuses the account request as not coming from the
        // owner, and the screen closes after a 获取失败 toast that carries the server's message.
        ShopAccountSettingActivity a = open(null, null, "s1");
        waitFor(a::isFinishing);
        assertEquals("获取失败only the shop's owner may see its account", toast());
    }
}
