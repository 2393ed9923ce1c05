/*
 * Turns an article detail from the API into an Article. It rejects input without an id, converts
 * the HTML content to text, and derives a summary from that text when a transform is given.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class ArticleBuilder {

    public static Article make(VoArticleDetail vo, ArticleAbstractTransform transform, HtmlParserImpl htmlParser,
                               int maxImageWidth) throws Exception {
        // A null detail or a blank id throws a plain Exception before any parsing.
        if (vo == null || StringUtils.isBlank(vo.getId())) {
            throw new Exception("article without id");
        }
        String text = htmlParser.parse(vo.getContent());
        // With a null transform the Article gets a null summary.
        return new Article(vo.getId(), vo.getTitle(), text, transform == null ? null : transform.transform(text));
    }
}
