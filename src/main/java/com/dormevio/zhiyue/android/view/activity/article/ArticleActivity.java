/*
 * Shows one article's title and text. start stores the CardMetaAtom in the ZhiyueBundle holder and
 * passes only the key it returns in the intent. onCreate reads the atom back by that key and
 * finishes at once when the atom or its article is missing.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class ArticleActivity extends FrameActivity {
    static final String ATOM = "atom";

    public static void start(Activity activity, CardMetaAtom atom) {
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra(ATOM, ZhiyueBundle.getInstance().put(atom));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article);
        // A missing extra gives key 0; when no atom comes back, the activity closes instead of
        // showing empty fields.
        CardMetaAtom atom = (CardMetaAtom) ZhiyueBundle.getInstance().peek(getIntent().getLongExtra(ATOM, 0));
        if (atom == null || atom.getArticle() == null) {
            finish();
            return;
        }
        Article article = atom.getArticle();
        ((TextView) findViewById(R.id.header_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.article_text)).setText(article.getText());
    }
}
