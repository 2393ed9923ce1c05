/*
 * Plain JUnit tests, with no runner annotation, of OrderProductManager's cached per-shop product
 * lists against the stub server. They cover creating and editing products, pinning and unpinning,
 * removal, and paging by the next cursor. Each test starts a fresh server, points ZhiyueUrl at it,
 * and builds a manager over ZhiyueApi("zhiyue-demo", null). ids() reads only the list the manager
 * holds for a shop, so it throws NullPointerException when nothing is loaded.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.stub.ZhiyueStubServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OrderProductManagerTest {
    ZhiyueStubServer server;
    OrderProductManager manager;

    @Before
    public void setUp() {
        server = ZhiyueStubServer.start(0);
        ZhiyueUrl.setBaseUrl("http://localhost:" + server.getPort() + "/");
        manager = new OrderProductManager(new ZhiyueApi("zhiyue-demo", null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns product ids in the order the manager holds them for itemId, as read through
     * getItems.
     */
    List<String> ids(String itemId) {
        return manager.getItems(itemId).getItems().stream().map(OrderProductMeta::getId).collect(Collectors.toList());
    }

    @Test
    public void createShowsFirstAndEditReplacesInPlace() throws Exception {
        // Loads the first page for s1. The second argument acts as a page size: in
        // loadMoreFollowsNextUntilNone, "2" yields two items and a next cursor of "2".
        manager.loadNew("s1", "10");
        // An empty id creates a product. The third argument is stored as the description and the
        // fourth as the name, as the check on p3's desc below shows. The image string "i-a;i-b" is
        // separated by semicolons.
        OrderProductMeta made = manager.createProduct("", "s1", "Crisp", "Almond cookie", "i-a;i-b", "9.5", "12", 30);
        // The new product goes first, ahead of the server's existing order p1, p3, p2.
        assertEquals(List.of(made.getId(), "p1", "p3", "p2"), ids("s1"));
        // The price "9.5" comes back with two decimals as "9.50".
        assertEquals("9.50", made.getPrice());
        // The first id of the semicolon list becomes the product's image id.
        assertEquals("i-a", made.getImageId());
        // The shop details are filled in from s1.
        assertEquals("Lotus Bakery", made.getShop().getTitle());
        // A non-empty id edits p3 in place. It stays in third position and does not move to the
        // top the way a new product does.
        manager.createProduct("p3", "s1", "Eight tarts", "Egg tart box", "i-p3", "28", "30", 5);
        assertEquals(List.of(made.getId(), "p1", "p3", "p2"), ids("s1"));
        // Index 2 is p3; its price "28" is now held as "28.00".
        assertEquals("28.00", manager.getItems("s1").getItems().get(2).getPrice());
        assertEquals("Eight tarts", server.product("p3").get("desc"));
    }

    @Test
    public void pinMovesToTopUnpinReloadsAndRemoveDrops() throws Exception {
        manager.loadNew("s1", "10");
        // Pinning p2 moves it to the front of the cached list at once and sets its pin flag, with
        // no reload.
        manager.productPin("s1", "p2", true);
        assertEquals(List.of("p2", "p1", "p3"), ids("s1"));
        assertTrue(manager.getItems("s1").getItems().get(0).isProductPin());
        // Unpinning drops the cached list instead of reordering it, so getItems returns null until
        // the next loadNew.
        manager.productPin("s1", "p1", false);
        assertNull(manager.getItems("s1"));
        manager.loadNew("s1", "10");
        // The reloaded order is the server's: pinned p2 first, then p3, and p1, just unpinned,
        // last.
        assertEquals(List.of("p2", "p3", "p1"), ids("s1"));
        // A result code of 0 comes back, the product leaves the cached list without a reload, and
        // the server no longer has it.
        assertEquals(0, manager.productRemove("p3", "s1").getCode());
        assertEquals(List.of("p2", "p1"), ids("s1"));
        assertNull(server.product("p3"));
    }

    @Test
    public void loadMoreFollowsNextUntilNone() throws Exception {
        // Shop s2 with page size "2": the first page leaves the next cursor at "2".
        manager.loadNew("s2", "2");
        assertEquals("2", manager.getItems("s2").getNext());
        // loadMore returns the number of items it appended: one here, p4, which makes p6, p5, p4.
        assertEquals(1, manager.loadMore("s2", "2"));
        assertEquals(List.of("p6", "p5", "p4"), ids("s2"));
        // getLongNext of 0 means no further page, so the next loadMore appends nothing and returns
        // 0.
        assertEquals(0, manager.getItems("s2").getLongNext());
        assertEquals(0, manager.loadMore("s2", "2"));
    }
}
