/*
 * Robolectric tests of MainActivity's product feed against the stub server. They cover the first
 * clip's list and headline, load-more, pull-to-refresh, the order bar, distance ordering from a
 * location fix, failed loads, headline rotation and taps. launch() waits until main.event is set,
 * the header spinner is hidden and rows exist. rows() and row() leave out the adapter's first and
 * last positions, so row 0 is adapter position 1. Tests change products through server.product to
 * show that a reload reached the server.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.main.sub.ListViewOrderController;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends StubTestBase {
    ActivityController<MainActivity> controller;
    MainActivity main;
    ListView list;

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waiting on all three conditions keeps tests from touching the list before the first load
        // has finished.
        waitFor(() -> main.event != null && !main.findViewById(R.id.header_progress).isShown() && rows() > 0);
        list = (ListView) main.findViewById(R.id.list_main);
    }

    int rows() {
        ListView l = (ListView) main.findViewById(R.id.list_main);
        // Takes off the two non-product adapter entries; a list that is not yet there counts as
        // zero rows.
        return l == null ? 0 : l.getAdapter().getCount() - 2;
    }

    String row(int i) {
        // Position i + 1 skips the leading entry. The item is cast to OrderProductMeta, so i must
        // point at a product row.
        return ((OrderProductMeta) ((ListView) main.findViewById(R.id.list_main)).getItemAtPosition(i + 1)).getName();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void feedShowsFirstProductClipAndLoadsMoreAtTheEnd() throws Exception {
        ZhiyueApi api = app().getZhiyueModel().getApi();
        // Adds 17 products to shop s1, applies each to clip "goods" and approves it on the server.
        // With the four existing goods products that makes 21, more than one page.
        for (int i = 0; i < 17; i++) {
            String id = api.createOrderProduct("", "s1", "d", "Cake " + i, "", "1", "1", 5).getId();
            api.productApplyClip(id, "goods");
            server.approveClips(id);
        }
        launch();
        assertEquals("Goods", text(R.id.header_title));
        // The first page shows 20 of the 21; the 21st arrives only through onLoadMore.
        assertEquals(20, rows());
        assertEquals("Red bean bun", row(0));
        assertEquals("Spring food fair", text(R.id.text_headline));
        // Runs tasks posted up to 20 ms ahead, so the badge broadcast naming clip "goods" has gone
        // out before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("goods", shadowOf(app()).getBroadcastIntents().get(0).getStringExtra(BadgeBroadcast.CLIP_ID));
        ((com.dormevio.zhiyue.android.view.commen.LoadMoreListView) list).onLoadMore();
        // onLoadMore fetches the next page in the background; waitFor keeps idling the looper
        // until the 21st row lands.
        waitFor(() -> rows() == 21);
        assertEquals("Matcha roll", row(20));
    }

    @Test
    public void pullReloadsFromServerAgainAndAgain() {
        launch();
        // Two renames in a row show that every pull fetches from the server again and does not
        // reuse the first reload.
        for (String name : new String[]{"Pork buns", "Pork bun box"}) {
            server.product("p5").put("name", name);
            pull(main.findViewById(R.id.lay_main_list));
            // Row 1 holds p5 in the default order.
            waitFor(() -> row(1).equals(name));
        }
    }

    @Test
    public void orderBarReloadsInThatOrder() {
        launch();
        // An order button reloads the list in that order; waitFor polls until the new order's rows
        // appear.
        main.findViewById(R.id.order_sold).performClick();
        waitFor(() -> row(0).equals("Beef noodles"));
        assertEquals("Pork dumplings", row(2));
        main.findViewById(R.id.order_price).performClick();
        waitFor(() -> row(1).equals("Pork dumplings") && row(3).equals("Matcha roll"));
    }

    @Test
    public void distanceOrderLocatesThenLoadsByDistanceFromTheFix() {
        launch();
        // With no fix known yet, the distance order shows the locating view in place of the list.
        main.findViewById(R.id.order_distance).performClick();
        assertTrue(shown(R.id.lay_location_locating) && !shown(R.id.lay_main_list));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.45);
        // Delivering a network fix at 31.2, 121.45 triggers the load. The list is then ordered by
        // distance from that fix and the locating view is hidden.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> row(0).equals("Pork dumplings") && row(1).equals("Beef noodles"));
        assertTrue(!shown(R.id.lay_location_locating) && shown(R.id.lay_main_list));
    }

    @Test
    public void distanceOrderOnlyForAnLbsClipAndAKnownFixLoadsAtOnce() {
        launch();
        assertTrue(shown(R.id.order_distance));
        // A freshly inflated order bar, handed to ListViewOrderController with false as its third
        // argument, gets its distance button set to GONE.
        View bar = main.getLayoutInflater().inflate(R.layout.product_main_list, null).findViewById(R.id.order_bar);
        new ListViewOrderController(main, bar, false, null);
        assertEquals(View.GONE, bar.findViewById(R.id.order_distance).getVisibility());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The last known fix is set before the tap, so no fix has to be simulated afterwards for
        // the list to load by distance.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        main.findViewById(R.id.order_distance).performClick();
        // A fix at 31.23, 121.47 gives a different order from the 31.2, 121.45 fix above: Red bean
        // bun first.
        waitFor(() -> row(0).equals("Red bean bun") && row(2).equals("Pork dumplings"));
    }

    @Test
    public void failedLoadsShowNetworkViewOrNotice() {
        launch();
        // Keeps the real network info so it can be restored after simulating no network.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, a forced refresh replaces the list with the network-unusable
        // view.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.event.refresh(true);
        waitFor(() -> shown(R.id.lay_network_unusable) && !shown(R.id.lay_main_list));
        shadowOf(cm).setActiveNetworkInfo(online);
        server.product("p1").put("name", "Bean bun");
        // text_refresh retries from the server, as the renamed p1 in row 0 shows.
        main.findViewById(R.id.text_refresh).performClick();
        waitFor(() -> !shown(R.id.lay_network_unusable) && row(0).equals("Bean bun"));
        // Adding "gone/" to the base URL makes requests answer 404, which shows as the toast "HTTP
        // 404". startServer sets the URL again before the next test.
        ZhiyueUrl.setBaseUrl(ZhiyueUrl.getBaseUrl() + "gone/");
        main.event.refresh(true);
        waitFor(() -> "HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void headlinesFlipAndStopWhilePaused() {
        launch();
        // Headlines rotate on a timer: within four seconds the second headline shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("New shops this week", text(R.id.text_headline));
        // While paused, rotation stops, and eight seconds later the text is unchanged.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("New shops this week", text(R.id.text_headline));
        // Resuming starts rotation again; with two headlines, the next step wraps back to the
        // first.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Spring food fair", text(R.id.text_headline));
    }

    @Test
    public void productTapOpensDetailAndHeadlineTapOpensArticle() {
        launch();
        // Position 1 is the first product; its detail screen gets productId "p1".
        list.performItemClick(null, 1, 0);
        android.content.Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderProductDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getStringExtra("productId"));
        // The first headline has an article, so tapping it opens ArticleActivity with that title
        // and text.
        main.findViewById(R.id.text_headline).performClick();
        ArticleActivity article = next(main);
        assertEquals("Spring food fair", ((TextView) article.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Twenty stalls on Riverside Road.\nSaturday 10:00 & Sunday",
                ((TextView) article.findViewById(R.id.article_text)).getText().toString());
        // Four seconds on, the second headline, which has no article, is showing, and tapping it
        // starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.findViewById(R.id.text_headline).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
