/*
 * Robolectric tests of the order review flow against the stub server. OrderPlacedDetailActivity
 * lists an order's products and shows a reviews button only when opened with type "1".
 * OrderProductCommentListActivity shows each product's review state.
 * ProductCommentCustomerActivity writes a review, or shows an existing one read-only. open()
 * fetches the order through the API, starts the list from the host, and waits for the header
 * spinner to be GONE. row() returns the i-th child of valuation_list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderProductCommentListActivityTest extends StubTestBase {

    /**
     * Takes the product list from the server's copy of the order, so the list activity starts with
     * the same products the server holds.
     */
    OrderProductCommentListActivity open(String orderId) throws Exception {
        OrderOrderMeta order = app().getZhiyueModel().getApi().orderInfo(orderId);
        OrderProductCommentListActivity.start(host, order.getProducts(), orderId, 2);
        OrderProductCommentListActivity list = next(host);
        // The spinner turning GONE marks the end of the first load.
        waitFor(() -> list.findViewById(R.id.header_progress).getVisibility() == View.GONE);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.valuation_list)).getChildAt(i);
    }

    @Test
    public void orderScreenShowsProductsAndLeadsBuyerToReviews() {
        // Opens order 1 with type "1" and waits for both product rows. findViewById on the root
        // finds the first row's count, "x2".
        OrderPlacedDetailActivity.start(host, "1", "1");
        OrderPlacedDetailActivity order = next(host);
        waitFor(() -> ((ViewGroup) order.findViewById(R.id.lay_order_goods_root)).getChildCount() == 2);
        assertEquals("Lotus Bakery", ((TextView) order.findViewById(R.id.text_shop_name)).getText().toString());
        assertEquals("￥31.00", ((TextView) order.findViewById(R.id.text_amount)).getText().toString());
        assertEquals("x2", text(order.findViewById(R.id.lay_order_goods_root), R.id.text_product_count));
        // The reviews button starts OrderProductCommentListActivity.
        order.findViewById(R.id.btn_reviews).performClick();
        Intent reviews = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderProductCommentListActivity.class.getName(), reviews.getComponent().getClassName());

        // The same order opened with type "0" hides the reviews button.
        OrderPlacedDetailActivity.start(host, "1", "0");
        OrderPlacedDetailActivity shop = next(host);
        waitFor(() -> ((ViewGroup) shop.findViewById(R.id.lay_order_goods_root)).getChildCount() == 2);
        assertEquals(View.GONE, shop.findViewById(R.id.btn_reviews).getVisibility());
    }

    @Test
    public void writesReviewAndListReloads() throws Exception {
        // Logs in through the app model, then places a new order for p1 and p3 in shop s1 with the
        // products given as a JSON object.
        login("13900000002", "buy123");
        ZhiyueApi api = app().getZhiyueModel().getApi();
        String orderId = api.placeOrder("s1", "1", "{\"p1\":1,\"p3\":1}", "{}", "0").getOrderId();
        OrderProductCommentListActivity list = open(orderId);
        // Unreviewed rows read 未评价, with the button 去评价; row 1 is p3.
        assertEquals("未评价", text(row(list, 1), R.id.status_product_text));
        assertEquals("去评价", text(row(list, 1), R.id.btn_comment_product));
        row(list, 1).findViewById(R.id.btn_comment_product).performClick();
        // peek leaves the start-for-result request recorded so its intent can be fed to
        // receiveResult later, while next() consumes the plain start to build the writing screen.
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        ProductCommentCustomerActivity write = next(list);
        // Posting without a score only toasts 请打分.
        write.findViewById(R.id.btn_post).performClick();
        assertEquals("请打分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) write.findViewById(R.id.rating_score)).setRating(4);
        ((EditText) write.findViewById(R.id.edit_review_text)).setText("Nice tarts");
        // With a score of 4 and some text, posting finishes the screen with RESULT_OK.
        write.findViewById(R.id.btn_post).performClick();
        waitFor(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        // The server's review count for p3 is now 1.
        assertEquals(1, ((Map<?, ?>) server.product("p3").get("stat")).get("reviews"));

        // Robolectric does not deliver the result by itself, so it is handed back here. The list
        // then reloads: row 1 shows 已评价, row 0 stays 未评价, and the list sets RESULT_OK for its own
        // caller.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> text(row(list, 1), R.id.status_product_text).equals("已评价"));
        assertEquals("未评价", text(row(list, 0), R.id.status_product_text));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void reviewedAndDeletedReviewsAreShownReadOnly() throws Exception {
        // Status "1" on order 1's review of p2 is shown in row 1 as 评价已删除; row 0 is already
        // reviewed.
        server.review("1", "p2").put("status", "1");
        OrderProductCommentListActivity list = open("1");
        assertEquals("已评价", text(row(list, 0), R.id.status_product_text));
        assertEquals("查看评价", text(row(list, 0), R.id.btn_comment_product));
        assertEquals("评价已删除", text(row(list, 1), R.id.status_product_text));
        assertEquals("查看评价", text(row(list, 1), R.id.btn_comment_product));
        // Both states offer 查看评价. Opening row 0 shows its score of 5 and its text.
        row(list, 0).findViewById(R.id.btn_comment_product).performClick();
        ProductCommentCustomerActivity look = next(list);
        assertEquals(5f, ((RatingBar) look.findViewById(R.id.rating_score)).getRating(), 0);
        assertEquals("Soft and sweet.", ((TextView) look.findViewById(R.id.edit_review_text)).getText().toString());
        // The text field is disabled and the post button is gone, so the review cannot be changed.
        assertFalse(look.findViewById(R.id.edit_review_text).isEnabled());
        assertEquals(View.GONE, look.findViewById(R.id.btn_post).getVisibility());
    }
}
