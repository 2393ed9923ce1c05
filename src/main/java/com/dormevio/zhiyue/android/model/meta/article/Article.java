/*
 * Immutable article value holding item id, title, plain text and summary, with getters only; the
 * summary may be null when ArticleBuilder had no transform.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class Article {
    String itemId;
    String title;
    String text;
    String summary;

    public Article(String itemId, String title, String text, String summary) {
        this.itemId = itemId;
        this.title = title;
        this.text = text;
        this.summary = summary;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSummary() {
        return summary;
    }
}
