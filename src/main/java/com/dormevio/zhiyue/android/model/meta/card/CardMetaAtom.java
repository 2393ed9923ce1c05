/*
 * Card entry linking an id, an Article, a clip id and a type that tells a normal article from a
 * headline; HeadLine refers to one through its atom field. Only the constructor sets the fields.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

public class CardMetaAtom {

    public enum ArticleType {
        ARTICLE, HEADLINE
    }

    String id;
    Article article;
    String clipId;
    ArticleType type;

    public CardMetaAtom(String id, Article article, String clipId, ArticleType type) {
        this.id = id;
        this.article = article;
        this.clipId = clipId;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public Article getArticle() {
        return article;
    }

    public ArticleType getType() {
        return type;
    }
}
