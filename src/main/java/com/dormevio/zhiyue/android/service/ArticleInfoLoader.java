/*
 * Parses article-detail JSON into a VoArticleDetail through JsonParser, which wraps any parse
 * failure in DataParserException.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

public class ArticleInfoLoader {
    final ZhiyueModel zhiyueModel;

    public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    /**
     * Unknown JSON properties are ignored because the shared mapper is configured that way.
     */
    public VoArticleDetail loadArticle(String json) throws DataParserException {
        return JsonParser.getValueEx(json, VoArticleDetail.class);
    }
}
