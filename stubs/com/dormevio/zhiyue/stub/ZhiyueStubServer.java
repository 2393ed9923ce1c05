// Stand-in for the Zhiyue server, which can't be had here: an in-memory HTTP server speaking the app's protocol
// (form POST in, JSON out), seeded from stubs/zhiyue-seed.json and the photos in stubs/images. It also stands in for
// the SMS gateway (an outbox that tests read), the payment gateway (answers unpaid unless a test switches it) and the
// platform's clip moderator.
package com.dormevio.zhiyue.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class ZhiyueStubServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final Comparator<Map<String, Object>> NEWEST = Comparator
            .<Map<String, Object>, Boolean>comparing(p -> !Boolean.TRUE.equals(p.get("pin")))
            .thenComparing(p -> -((Number) p.get("created")).longValue());

    final HttpServer http;
    final Map<String, Object> db;
    final Map<String, String> outbox = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Random random = new Random();
    boolean paid;
    long seq = 100;

    ZhiyueStubServer(int port) throws IOException {
        db = JSON.readValue(new File(System.getProperty("user.dir"), "stubs/zhiyue-seed.json"), Map.class);
        for (File f : new File(System.getProperty("user.dir"), "stubs/images").listFiles()) {
            images.put(f.getName().replace(".png", ""), Files.readAllBytes(f.toPath()));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static ZhiyueStubServer start(int port) {
        try {
            return new ZhiyueStubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ZhiyueStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8620);
        System.out.println("Zhiyue stub server at http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastVerifyCode(String phone) {
        return outbox.get(phone);
    }

    public synchronized void setPaymentsPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized void approveClips(String productId) {
        Map<String, Object> a = applies().get(productId);
        if (a != null) {
            a.put("approved", new ArrayList<>((List<Object>) a.get("clips")));
            a.put("status", 1);
            a.put("applyTime", System.currentTimeMillis());
        }
    }

    public synchronized Map<String, Object> product(String id) {
        return find("products", "id", id);
    }

    public synchronized Map<String, Object> shop(String id) {
        return find("shops", "itemId", id);
    }

    public synchronized Map<String, Object> review(String orderId, String productId) {
        return filter("reviews", "orderId", orderId).stream().filter(r -> productId.equals(r.get("productId"))).findFirst().orElse(null);
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes(), out;
        if (path.equals("image")) {
            out = images.get(form(ex.getRequestURI().getRawQuery()).get("id"));
        } else if (path.equals("image/upload")) {
            images.put("i" + ++seq, body);
            out = JSON.writeValueAsBytes(m("imageId", "i" + seq));
        } else {
            Object answer;
            try {
                answer = route(path, form(new String(body, StandardCharsets.UTF_8)));
            } catch (Refused e) {
                answer = msg(e.code, e.getMessage());
            } catch (RuntimeException | IOException e) {
                answer = msg(1, "bad request: " + e.getMessage());
            }
            out = answer == null ? null : JSON.writeValueAsBytes(answer);
        }
        ex.getResponseHeaders().set("Content-Type", path.equals("image") ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    Object route(String path, Map<String, String> f) throws IOException {
        String uid = f.getOrDefault("userId", "");
        if (path.startsWith("account/")) {
            return account(path, uid, f);
        }
        return switch (path) {
            case "user/login" -> {
                Map<String, Object> u = find("users", "phone", f.get("phone"));
                check(u != null && u.get("password").equals(f.get("password")), 1, "wrong phone or password");
                yield m("id", u.get("id"), "name", u.get("name"), "phone", u.get("phone"), "anonymous", false);
            }
            case "user/bindPhone" -> {
                Map<String, Object> u = get("users", "id", uid), other = find("users", "phone", f.get("phone"));
                check(other == null || other == u, 1, "phone bound to another user");
                checkCode(f);
                yield ok(u.put("phone", f.get("phone")));
            }
            case "sms/send" -> {
                outbox.put(f.get("phone"), String.format("%06d", random.nextInt(1000000)));
                System.out.println("SMS to " + f.get("phone") + ": " + outbox.get(f.get("phone")));
                yield ok(null);
            }
            case "app/clips" -> list("clips");
            case "product/save" -> save(f);
            case "product/remove" -> ok(list("products").remove(get("products", "id", f.get("id"))));
            case "product/pin" -> ok(get("products", "id", f.get("id")).put("pin", "1".equals(f.get("pin"))));
            case "product/info" -> out(get("products", "id", f.get("id")));
            case "product/list" -> page(list("products").stream().filter(p -> p.get("itemId").equals(f.get("itemId"))
                    && (!"1".equals(f.get("onSale")) || num(p.get("stock")) > 0)).sorted(NEWEST).collect(Collectors.toList()), f);
            case "product/clips" -> {
                Map<String, Object> a = apply((String) get("products", "id", f.get("id")).get("id"));
                yield m("status", a.get("status"), "clips", basics(a.get("clips")), "approved", basics(a.get("approved")),
                        "applyTime", a.get("applyTime"));
            }
            case "product/applyClip" -> applyClip(get("products", "id", f.get("id")), f.get("clip"));
            case "clip/products" -> clipProducts(f);
            case "shop/mine" -> filter("shops", "owner", uid);
            case "shop/info" -> get("shops", "itemId", f.get("itemId"));
            case "shop/tel" -> {
                Map<String, Object> shop = get("shops", "itemId", f.get("itemId"));
                yield ok(shop.put("times", num(shop.get("times")) + 1));
            }
            case "order/place" -> place(uid, f);
            case "order/info" -> get("orders", "orderId", f.get("orderId"));
            case "order/reviews" -> m("items", filter("reviews", "orderId", get("orders", "orderId", f.get("orderId")).get("orderId")));
            case "review/post" -> review(f);
            case "pay/pay" -> {
                Map<String, Object> o = get("orders", "orderId", f.get("orderId"));
                check(paid, 1, "unpaid");
                yield ok(o.put("status", 1));
            }
            default -> null;
        };
    }

    Object save(Map<String, String> f) {
        Map<String, Object> v = m("name", f.get("name"), "desc", f.get("content"), "price", money(f.get("price")),
                "regularPrice", money(f.get("originPrice")), "stock", num(f.get("sale")), "images",
                Arrays.stream(f.getOrDefault("source", "").split(";")).filter(s -> !s.isBlank()).map(s -> m("imageId", s))
                        .collect(Collectors.toList()));
        check(v.get("name") != null && v.get("price") != null, 1, "name and price are required");
        Map<String, Object> p;
        if (blank(f.get("id"))) {
            p = m("id", "p" + ++seq, "itemId", get("shops", "itemId", f.get("itemId")).get("itemId"), "pin", false,
                    "created", seq, "stat", m("total", 0, "rate", "0.0", "reviews", 0));
            list("products").add(p);
        } else {
            p = get("products", "id", f.get("id"));
        }
        p.putAll(v);
        return out(p);
    }

    Object applyClip(Map<String, Object> p, String clip) {
        List<String> ids = Arrays.stream(String.valueOf(clip).split(",")).filter(s -> !s.isBlank()).collect(Collectors.toList());
        check(!ids.isEmpty(), 1, "no clip chosen");
        ids.forEach(id -> get("clips", "itemId", id));
        applies().put((String) p.get("id"), m("status", 0, "clips", ids, "approved",
                apply((String) p.get("id")).get("approved"), "applyTime", System.currentTimeMillis()));
        return ok(null);
    }

    Object clipProducts(Map<String, String> f) {
        String clip = f.get("clip"), lbs = f.get("lbs");
        boolean near = "1".equals(((Map<String, Object>) get("clips", "itemId", clip).getOrDefault("params", Map.of())).get("lbs"))
                && lbs != null && lbs.contains(",");
        ToDoubleFunction<Map<String, Object>> key = switch (String.valueOf(f.get("order"))) {
            case "1" -> p -> -num(((Map<String, Object>) p.get("stat")).get("total"));
            case "2" -> p -> Double.parseDouble((String) p.get("price"));
            case "3" -> near ? p -> distance(lbs, (String) find("shops", "itemId", p.get("itemId")).get("location")) : null;
            default -> null;
        };
        Map<String, Object> page = page(list("products").stream()
                .filter(p -> ((List<Object>) apply((String) p.get("id")).get("approved")).contains(clip))
                .sorted(key == null ? NEWEST : Comparator.comparingDouble(key).thenComparing(NEWEST))
                .collect(Collectors.toList()), f);
        if (num(f.get("next")) == 0) {
            page.put("headline", ((Map<String, Object>) db.get("headlines")).getOrDefault(clip, List.of()));
        }
        return page;
    }

    Object place(String uid, Map<String, String> f) throws IOException {
        Map<String, Object> shop = get("shops", "itemId", f.get("itemId"));
        Map<String, Object> counts = obj(f.get("products")), userInfo = obj(f.get("userInfo"));
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map.Entry<String, Object> e : counts.entrySet()) {
            Map<String, Object> p = get("products", "id", e.getKey());
            int n = num(e.getValue());
            check(p.get("itemId").equals(shop.get("itemId")) && n > 0, 1, "not a product of this shop: " + p.get("name"));
            check(num(p.get("stock")) >= n, 1, "not enough stock: " + p.get("name"));
            lines.add(m("id", p.get("id"), "name", p.get("name"), "price", p.get("price"), "num", n, "image",
                    ((List<Map<String, Object>>) p.get("images")).stream().map(i -> (String) i.get("imageId"))
                            .collect(Collectors.joining(";"))));
        }
        check(!lines.isEmpty(), 1, "no products");
        double amount = 0;
        for (Map<String, Object> line : lines) {
            Map<String, Object> p = find("products", "id", line.get("id")), stat = (Map<String, Object>) p.get("stat"),
                    sells = (Map<String, Object>) shop.get("sellStat");
            int n = num(line.get("num"));
            p.put("stock", num(p.get("stock")) - n);
            stat.put("total", num(stat.get("total")) + n);
            sells.put("sells", num(sells.get("sells")) + n);
            amount += Double.parseDouble((String) p.get("price")) * n;
        }
        Map<String, Object> buyer = find("users", "id", uid);
        Object phone = userInfo.getOrDefault("phone", buyer == null ? null : buyer.get("phone"));
        Map<String, Object> order = m("code", 0, "message", "ok", "orderId", "" + ++seq, "itemId", shop.get("itemId"),
                "shopName", shop.get("title"), "buyer", uid, "phone", phone, "userInfo", userInfo,
                "amount", money("" + amount), "pay", m("type", num(f.get("payMod"))), "status", 0, "products", lines);
        list("orders").add(order);
        return order;
    }

    Object review(Map<String, String> f) {
        Map<String, Object> o = get("orders", "orderId", f.get("orderId")), p = get("products", "id", f.get("productId"));
        String oid = f.get("orderId"), pid = f.get("productId");
        check(((List<Map<String, Object>>) o.get("products")).stream().anyMatch(l -> pid.equals(l.get("id"))), 1,
                "product not in this order");
        list("reviews").removeIf(r -> oid.equals(r.get("orderId")) && pid.equals(r.get("productId")));
        list("reviews").add(m("orderId", oid, "productId", pid, "status", "0", "score", num(f.get("score")), "text", f.get("text")));
        List<Map<String, Object>> all = filter("reviews", "productId", pid);
        Map<String, Object> stat = (Map<String, Object>) p.get("stat");
        stat.put("reviews", all.size());
        stat.put("rate", String.format(Locale.ROOT, "%.1f", all.stream().mapToInt(r -> num(r.get("score"))).average().orElse(0)));
        return ok(null);
    }

    Object account(String path, String uid, Map<String, String> f) {
        Map<String, Object> shop = get("shops", "itemId", f.get("itemId")), a = find("accounts", "itemId", shop.get("itemId"));
        check(uid.equals(shop.get("owner")), 4, "only the shop's owner may see its account");
        List<Map<String, Object>> records = (List<Map<String, Object>>) a.get("records");
        switch (path) {
            case "account/info" -> {
                Map<String, Object> info = new LinkedHashMap<>(a);
                info.remove("records");
                return info;
            }
            case "account/records" -> {
                return m("items", records);
            }
            case "account/onlinePay" -> {
                boolean on = "1".equals(f.get("enable"));
                check(!on || a.get("account") != null, 2, "bind a bank card first");
                return ok(shop.put("canPay", on));
            }
            case "account/withdraw" -> {
                check(String.valueOf(f.get("password")).equals(find("users", "id", uid).get("password")), 5, "wrong password");
                double amount = Double.parseDouble(f.get("amount")), balance = ((Number) a.get("amount")).doubleValue();
                check(amount > 0 && amount <= balance, 2, "amount over balance");
                a.put("amount", cents(balance - amount));
                a.put("withdrawTotal", cents(((Number) a.get("withdrawTotal")).doubleValue() + amount));
                a.put("status", 1);
                records.add(m("amount", amount, "time", System.currentTimeMillis(), "status", 1));
                return ok(null);
            }
            case "account/bindCard" -> {
                checkCode(f);
                for (String k : List.of("phone", "account", "bankName", "name")) {
                    a.put(k, f.get(k));
                }
                return ok(null);
            }
            default -> {
                return null;
            }
        }
    }

    void checkCode(Map<String, String> f) {
        check(f.get("verifyCode") != null && f.get("verifyCode").equals(outbox.get(f.get("phone"))), 3, "wrong verify code");
    }

    Map<String, Map<String, Object>> applies() {
        return (Map<String, Map<String, Object>>) db.get("applies");
    }

    Map<String, Object> apply(String productId) {
        return applies().getOrDefault(productId, m("status", 0, "clips", List.of(), "approved", List.of(), "applyTime", 0));
    }

    List<Object> basics(Object ids) {
        return ((List<String>) ids).stream().map(id -> m("id", id, "name", get("clips", "itemId", id).get("name")))
                .collect(Collectors.toList());
    }

    Map<String, Object> out(Map<String, Object> p) {
        Map<String, Object> o = new LinkedHashMap<>(p);
        List<Map<String, Object>> imgs = (List<Map<String, Object>>) p.get("images");
        o.put("imageId", imgs.isEmpty() ? null : imgs.get(0).get("imageId"));
        o.put("shop", find("shops", "itemId", p.get("itemId")));
        o.put("reviews", filter("reviews", "productId", p.get("id")));
        return o;
    }

    Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> f) {
        int from = Math.min(num(f.get("next")), all.size()), size = num(f.get("size")), to = Math.min(all.size(), from + (size > 0 ? size : 20));
        return m("items", all.subList(from, to).stream().map(this::out).collect(Collectors.toList()),
                "next", to < all.size() ? "" + to : "0");
    }

    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) db.get(key);
    }

    List<Map<String, Object>> filter(String key, String field, Object value) {
        return list(key).stream().filter(x -> value != null && value.equals(x.get(field))).collect(Collectors.toList());
    }

    Map<String, Object> find(String key, String field, Object value) {
        return filter(key, field, value).stream().findFirst().orElse(null);
    }

    Map<String, Object> get(String key, String field, Object value) {
        Map<String, Object> x = find(key, field, value);
        check(x != null, 1, "no such " + key.substring(0, key.length() - 1) + ": " + value);
        return x;
    }

    static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    static Map<String, Object> obj(String json) throws IOException {
        return blank(json) ? new LinkedHashMap<>() : JSON.readValue(json, Map.class);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> msg(int code, String message) {
        return m("code", code, "message", message);
    }

    static Map<String, Object> ok(Object ignored) {
        return msg(0, "ok");
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : blank((String) o) ? 0 : Integer.parseInt(((String) o).trim());
    }

    static String money(String s) {
        return blank(s) ? null : String.format(Locale.ROOT, "%.2f", Double.parseDouble(s));
    }

    static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static double distance(String a, String b) {
        String[] x = a.split(","), y = b.split(",");
        double lat = Double.parseDouble(x[0]) - Double.parseDouble(y[0]), lng = Double.parseDouble(x[1]) - Double.parseDouble(y[1]);
        return Math.hypot(lat, lng * Math.cos(Math.toRadians(Double.parseDouble(x[0]))));
    }

    static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new Refused(code, message);
        }
    }

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
