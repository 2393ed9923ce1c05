/*
 * Read-only holder for an article's id, title and content, exposed only through getters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoArticleDetail {
    String id;
    String title;
    String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
