/*
 * Holds the API base URL in one static field shared by all requests and builds image URLs from it.
 */
package com.dormevio.zhiyue.android.api.io.net;

public class ZhiyueUrl {

    /**
     * Taken from system property zhiyue.url when the class loads, else from a built-in default.
     */
    static String baseUrl = System.getProperty("zhiyue.url", "http://localhost:8620/");

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        // Adds a missing trailing slash so that base URL plus a path such as "user/login" forms a
        // valid URL.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String genImageUrl0(String imageId, int width, int height) {
        return baseUrl + "image?id=" + imageId + "&w=" + width + "&h=" + height;
    }
}
