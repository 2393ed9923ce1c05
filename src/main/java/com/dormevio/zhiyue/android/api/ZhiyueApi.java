/*
 * Client for the server's HTTP API: each endpoint method posts a request and parses the JSON reply
 * into a model type. Most methods go through call, which uses send to build a form with appId and
 * the current userId. send hands the bytes to post, which checks connectivity, does the POST and
 * returns the body as a UTF-8 string. getAppClips and uploadImage call post directly, so their
 * requests carry no appId or userId. userId is shared state: it is sent as an empty value until
 * setUserId is called, which ZhiyueModel does after a successful login.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.order.WithdrawRecordMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.http.HttpException;

public class ZhiyueApi {

    /**
     * Sent as the appId field of every form built by send.
     */
    final String appId;
    final SystemManager systemManager;
    /**
     * Mutable, so every later form request carries whichever id was set last.
     */
    String userId;

    public ZhiyueApi(String appId, SystemManager systemManager) {
        this.appId = appId;
        this.systemManager = systemManager;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Login goes through send like the other calls, so it carries whatever userId is currently
     * set.
     */
    public User login(String phone, String password) throws HttpException, DataParserException {
        return call(User.class, "user/login", "phone", phone, "password", password);
    }

    public List<ClipMeta> getAppClips() throws HttpException, DataParserException {
        // Posts with a null body, which post turns into an empty request body; the reply is parsed
        // as a JSON array of clips.
        return JsonParser.getArrayEx(post("app/clips", null), ClipMeta.class);
    }

    public ImageInfo uploadImage(String path) throws HttpException, DataParserException {
        try {
            // The whole file is read into memory and sent as the raw request body, not as a form
            // field.
            return JsonParser.getValueEx(post("image/upload", Files.readAllBytes(Paths.get(path))), ImageInfo.class);
        } catch (IOException e) {
            // A failure reading the local file is reported as HttpException, so callers handle it
            // the same way as a network error.
            throw new HttpException(e.getMessage());
        }
    }

    public OrderProductMeta createOrderProduct(String id, String itemId, String content, String name, String source,
                                               String price, String originPrice, int sale) throws HttpException, DataParserException {
        // The sale count becomes text by concatenation, e.g. 3 becomes "3".
        String json = send("product/save", "id", id, "itemId", itemId, "content", content, "name", name,
                "source", source, "price", price, "originPrice", originPrice, "sale", "" + sale);
        // The same reply is parsed twice: first as an ActionMessage to check the code, then as the
        // product. Any nonzero code is thrown as an HttpException carrying the server's message,
        // so a returned product always came with code 0.
        ActionMessage refusal = JsonParser.getValueEx(json, ActionMessage.class);
        if (refusal.getCode() != 0) {
            throw new HttpException(refusal.getMessage());
        }
        return JsonParser.getValueEx(json, OrderProductMeta.class);
    }

    public ActionMessage productRemove(String id) throws HttpException, DataParserException {
        return call(ActionMessage.class, "product/remove", "id", id);
    }

    public ActionMessage productPin(String id, boolean pin) throws HttpException, DataParserException {
        // Booleans are sent as "1" or "0", as in productList and setOnlinePay.
        return call(ActionMessage.class, "product/pin", "id", id, "pin", pin ? "1" : "0");
    }

    public ActionMessage productApplyClip(String id, String clip) throws HttpException, DataParserException {
        return call(ActionMessage.class, "product/applyClip", "id", id, "clip", clip);
    }

    public ProductListClipsMeta productListClips(String id) throws HttpException, DataParserException {
        return call(ProductListClipsMeta.class, "product/clips", "id", id);
    }

    public OrderProductMeta productInfo(String id) throws HttpException, DataParserException {
        return call(OrderProductMeta.class, "product/info", "id", id);
    }

    public OrderProductMetas productList(String itemId, boolean onSale, String next, String size) throws HttpException, DataParserException {
        return call(OrderProductMetas.class, "product/list", "itemId", itemId, "onSale", onSale ? "1" : "0",
                "next", next, "size", size);
    }

    public ProductClipMetas getProductClip(String clip, String order, String lbs, String next, String size) throws HttpException, DataParserException {
        return call(ProductClipMetas.class, "clip/products", "clip", clip, "order", order, "lbs", lbs, "next", next,
                "size", size);
    }

    public AccountInfoMeta getAccountInfo(String itemId) throws HttpException, DataParserException {
        return call(AccountInfoMeta.class, "account/info", "itemId", itemId);
    }

    public ActionMessage setOnlinePay(String itemId, boolean enable) throws HttpException, DataParserException {
        return call(ActionMessage.class, "account/onlinePay", "itemId", itemId, "enable", enable ? "1" : "0");
    }

    public ActionMessage withdrawApply(String itemId, float amount, String password) throws HttpException, DataParserException {
        // The float amount is sent in Java's float-to-text form, e.g. 12.5f becomes "12.5".
        return call(ActionMessage.class, "account/withdraw", "itemId", itemId, "amount", "" + amount, "password", password);
    }

    public WithdrawRecordMetas withdrawRecords(String itemId) throws HttpException, DataParserException {
        return call(WithdrawRecordMetas.class, "account/records", "itemId", itemId);
    }

    public ActionMessage bindCard(String itemId, String phone, String account, String bankName, String name,
                                  String verifyCode) throws HttpException, DataParserException {
        return call(ActionMessage.class, "account/bindCard", "itemId", itemId, "phone", phone, "account", account,
                "bankName", bankName, "name", name, "verifyCode", verifyCode);
    }

    public ActionMessage sendVerifyCode(String phone) throws HttpException, DataParserException {
        return call(ActionMessage.class, "sms/send", "phone", phone);
    }

    public ActionMessage bindPhone(String phone, String verifyCode) throws HttpException, DataParserException {
        return call(ActionMessage.class, "user/bindPhone", "phone", phone, "verifyCode", verifyCode);
    }

    public OrderItemMeta shopInfo(String itemId) throws HttpException, DataParserException {
        return call(OrderItemMeta.class, "shop/info", "itemId", itemId);
    }

    public List<OrderItemMeta> getMyShops() throws HttpException, DataParserException {
        // send with no extra params still adds appId and userId; the reply is parsed as a JSON
        // array of shops.
        return JsonParser.getArrayEx(send("shop/mine"), OrderItemMeta.class);
    }

    public ActionMessage commitShopTel(String tel, String itemId) throws HttpException, DataParserException {
        return call(ActionMessage.class, "shop/tel", "tel", tel, "itemId", itemId);
    }

    public OrderOrderMeta placeOrder(String itemId, String rev, String products, String userInfo, String payMod)
            throws HttpException, DataParserException {
        return call(OrderOrderMeta.class, "order/place", "itemId", itemId, "rev", rev, "products", products,
                "userInfo", userInfo, "payMod", payMod);
    }

    public OrderOrderMeta orderInfo(String orderId) throws HttpException, DataParserException {
        return call(OrderOrderMeta.class, "order/info", "orderId", orderId);
    }

    public ProductReviewMetas getReviews(String orderId) throws HttpException, DataParserException {
        return call(ProductReviewMetas.class, "order/reviews", "orderId", orderId);
    }

    public ActionMessage postReview(String orderId, String productId, int score, String text)
            throws HttpException, DataParserException {
        return call(ActionMessage.class, "review/post", "orderId", orderId, "productId", productId, "score", "" + score,
                "text", text);
    }

    public ActionMessage pay(String orderId) throws HttpException, DataParserException {
        return call(ActionMessage.class, "pay/pay", "orderId", orderId);
    }

    <T> T call(Class<T> type, String path, String... params) throws HttpException, DataParserException {
        // Sends the form and then parses the whole reply as one JSON object of the given type;
        // parse failures surface as DataParserException.
        return JsonParser.getValueEx(send(path, params), type);
    }

    String send(String path, String... params) throws HttpException {
        // The form starts with appId and userId, and params are name/value pairs: values are
        // URL-encoded as UTF-8, names are appended as given. E.g. appId "a1", no user, params
        // "id","p 7" gives appId=a1&userId=&id=p+7.
        StringBuilder form = new StringBuilder("appId=" + encode(appId) + "&userId=" + encode(userId));
        // Steps by two, so params must have an even length; an odd count throws
        // ArrayIndexOutOfBoundsException when the missing value is read.
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        // getBytes uses the platform default charset; the form is already URL-encoded and the
        // names here are ASCII literals, so the bytes are the same under any ASCII-compatible
        // charset.
        return post(path, form.toString().getBytes());
    }

    String post(String path, byte[] body) throws HttpException {
        // Fails fast with NetworkUnusableException when the device reports no connection, before
        // any socket is opened; a null SystemManager skips this check.
        if (systemManager != null && !systemManager.netWorkable()) {
            throw new NetworkUnusableException("network unusable");
        }
        try {
            // The base URL is read on every request, so a change made through ZhiyueUrl.setBaseUrl
            // applies to the next call.
            HttpURLConnection connection = (HttpURLConnection) new URL(ZhiyueUrl.getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // A null body is sent as an empty body.
            out.write(body == null ? new byte[0] : body);
            out.close();
            // Any status other than 200, including other 2xx codes, is reported as HttpException
            // carrying the status number.
            if (connection.getResponseCode() != 200) {
                throw new HttpException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in chunks of up to 4096 bytes until read signals end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } catch (ConnectException e) {
            throw new NetworkUnusableException(e.getMessage());
        } catch (IOException e) {
            throw new HttpException(e.getMessage());
        }
    }

    static String encode(String value) {
        try {
            // null becomes an empty string, so a missing value is sent as an empty field rather
            // than the text "null".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
