/*
 * Tests ProductClipManager against the stub server. It keeps a separate product list per clip and
 * order code, pages each list by a next cursor, and also builds headlines on the first page. The
 * manager is built with ArticleAbstractTransform(20), HtmlParserImpl and 600. Each test starts a
 * fresh server and points ZhiyueUrl at it.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.stub.ZhiyueStubServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProductClipManagerTest {
    ZhiyueStubServer server;
    ProductClipManager manager;

    @Before
    public void setUp() {
        server = ZhiyueStubServer.start(0);
        ZhiyueUrl.setBaseUrl("http://localhost:" + server.getPort() + "/");
        manager = new ProductClipManager(new ZhiyueApi("zhiyue-demo", null), new ArticleAbstractTransform(20),
                new HtmlParserImpl(), 600);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> ids(ProductClipMetas metas) {
        return metas.getItems().stream().map(OrderProductMeta::getId).collect(Collectors.toList());
    }

    @Test
    public void loadsEachOrderApartAndPagesByNext() throws Exception {
        // Order code "1" with page size "3" returns the first three items. Order "2" with size
        // "10" returns all four goods products, in a different order. The location argument is
        // null for both.
        ProductClipMetas bySales = manager.loadNew("goods", "1", null, "3");
        ProductClipMetas byPrice = manager.loadNew("goods", "2", null, "10");
        assertEquals(List.of("p4", "p1", "p5"), ids(bySales));
        assertEquals(List.of("p1", "p5", "p4", "p2"), ids(byPrice));
        // getItems returns the very object loadNew returned, per clip and order pair, so a later
        // loadMore grows that same object.
        assertSame(bySales, manager.getItems("goods", "1"));
        assertSame(byPrice, manager.getItems("goods", "2"));
        // Three of four items are loaded, so more remain.
        assertTrue(bySales.hasMore());
        // loadMore appends p2 to bySales itself and returns 1 for the one item added. After that
        // hasMore is false and a further call appends 0.
        assertEquals(1, manager.loadMore("goods", "1", null, "3"));
        assertEquals(List.of("p4", "p1", "p5", "p2"), ids(bySales));
        assertFalse(bySales.hasMore());
        assertEquals(0, manager.loadMore("goods", "1", null, "3"));
        // Order "3" takes a "lat,lng" string; with 31.2001,121.4501 it orders the same four
        // products as p5, p4, p1, p2.
        assertEquals(List.of("p5", "p4", "p1", "p2"), ids(manager.loadNew("goods", "3", "31.2001,121.4501", "10")));
    }

    @Test
    public void buildsHeadlinesAndKeepsOneWithoutArticle() throws Exception {
        // Order "0", first page: the headlines come already built, two of them.
        List<HeadLine> headlines = manager.loadNew("goods", "0", null, "10").getHeadlineBuilded();
        assertEquals(2, headlines.size());
        CardMetaAtom atom = headlines.get(0).getAtom();
        // The first headline has an article, so its atom is typed HEADLINE and carries that
        // article's item id and text.
        assertEquals(CardMetaAtom.ArticleType.HEADLINE, atom.getType());
        assertEquals("a1", atom.getArticle().getItemId());
        // The expected abstract keeps the newline between its two lines and a literal ampersand.
        assertEquals("Twenty stalls on Riverside Road.\nSaturday 10:00 & Sunday", atom.getArticle().getText());
        // The second headline has no article. It is still returned, with its title and a null
        // atom.
        assertEquals("New shops this week", headlines.get(1).getTitle());
        assertNull(headlines.get(1).getAtom());
    }
}
