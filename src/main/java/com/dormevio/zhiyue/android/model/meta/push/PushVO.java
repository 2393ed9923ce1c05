/*
 * Plain holder for a push message: its type, display text, article content and an article id, all
 * exposed only through getters.
 */
package com.dormevio.zhiyue.android.model.meta.push;

public class PushVO {
    String type;
    String text;
    String articleContent;
    long aid;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public long getAid() {
        return aid;
    }
}
