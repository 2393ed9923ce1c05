/*
 * Central model that owns the API client, the logged-in user and the managers for products and
 * clips, all sharing one ZhiyueApi. login is the only method here that changes state: it updates
 * both the stored user and the API's userId, so later requests are made as that user.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.manager.OrderProductManager;
import com.dormevio.zhiyue.android.model.manager.ProductClipManager;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import org.apache.http.HttpException;

public class ZhiyueModel {
    final ZhiyueApi api;
    final int maxArticleImageWidth;
    final OrderProductManager orderProductManager;
    final ProductClipManager productClipManager;
    User user;

    public ZhiyueModel(ZhiyueApi api, HtmlParserImpl htmlParser, int maxArticleImageWidth) {
        this.api = api;
        this.maxArticleImageWidth = maxArticleImageWidth;
        orderProductManager = new OrderProductManager(api);
        // The clip manager also receives the article transform, the shared HTML parser and the
        // maximum image width.
        productClipManager = new ProductClipManager(api, new ArticleAbstractTransform(100), htmlParser,
                maxArticleImageWidth);
    }

    public ZhiyueApi getApi() {
        return api;
    }

    public User getUser() {
        return user;
    }

    public User login(String phone, String password) throws HttpException, DataParserException {
        User logged = api.login(phone, password);
        // A reply without a user id leaves the current user and the API userId untouched, but it
        // is still returned so the caller can inspect it.
        if (logged != null && logged.getId() != null) {
            user = logged;
            // Set here so that every later call made through the shared api includes this id.
            api.setUserId(logged.getId());
        }
        return logged;
    }

    public int getMaxArticleImageWidth() {
        return maxArticleImageWidth;
    }

    public OrderProductManager getOrderProductManager() {
        return orderProductManager;
    }

    public ProductClipManager getProductClipManager() {
        return productClipManager;
    }
}
