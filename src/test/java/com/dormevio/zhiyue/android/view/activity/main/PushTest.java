/*
 * Robolectric tests of how MainActivity handles a push message passed under PUSH_MESSAGE in its
 * start intent. ARTICLE pushes open ArticleActivity, and ORDER or SHOPER pushes open
 * OrderPlacedDetailActivity with a TYPE extra. The other listed types ask a user who is not logged
 * in to log in, and otherwise toast their text. Invalid or unknown messages do nothing. push()
 * builds the activity with the message and waits only for main.event, not for the feed.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends StubTestBase {

    MainActivity push(String message) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra(MainActivity.PUSH_MESSAGE, message)).setup().get();
        waitFor(() -> main.event != null);
        return main;
    }

    @Test
    public void articlePushOpensTheArticleScreen() throws Exception {
        // articleContent is a JSON string nested inside the push, holding id, title and HTML
        // content; the screen shows the content as plain text.
        MainActivity main = push(JsonWriter.writeValue(Map.of("type", "ARTICLE",
                "articleContent", "{\"id\":\"a9\",\"title\":\"Fair moved\",\"content\":\"<p>Now on Sunday.</p>\"}")));
        ArticleActivity article = next(main);
        assertEquals("Fair moved", ((TextView) article.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Now on Sunday.", ((TextView) article.findViewById(R.id.article_text)).getText().toString());
    }

    @Test
    public void orderPushesOpenTheOrderAsBuyerOrAsShop() {
        // ORDER opens the order with TYPE "1". The numeric aid arrives as the string extra
        // ORDER_ID.
        Intent buyer = shadowOf(push("{\"type\":\"ORDER\",\"aid\":1}")).getNextStartedActivity();
        assertEquals(OrderPlacedDetailActivity.class.getName(), buyer.getComponent().getClassName());
        assertEquals("1", buyer.getStringExtra("ORDER_ID"));
        assertEquals("1", buyer.getStringExtra("TYPE"));
        // SHOPER opens it with TYPE "0".
        assertEquals("0", shadowOf(push("{\"type\":\"SHOPER\",\"aid\":2}")).getNextStartedActivity().getStringExtra("TYPE"));
    }

    @Test
    public void otherPushesAskAnonymousToLogInElseShowTheirText() throws Exception {
        // With no one logged in, a CHATTING push raises a dialog. Its positive button leads to
        // VipLoginActivity once the looper runs the click.
        MainActivity main = push("{\"type\":\"CHATTING\",\"text\":\"Hi\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After logging in, each of the five types toasts its text field and raises no login
        // prompt.
        login("13900000002", "buy123");
        for (String type : new String[]{"CHATTING", "CONTRIB", "COUPON", "SYSTEM_MESSAGE", "SYSTEM_COMMENT_REPLY"}) {
            push("{\"type\":\"" + type + "\",\"text\":\"" + type + " text\"}");
            assertEquals(type + " text", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void badOrUnknownPushesDoNothing() {
        // Invalid JSON, an unknown type and an ARTICLE push without articleContent each start
        // nothing and raise no dialog.
        for (String message : new String[]{"not json", "{\"type\":\"WEATHER\"}", "{\"type\":\"ARTICLE\"}"}) {
            MainActivity main = push(message);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
