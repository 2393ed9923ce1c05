/*
 * Wraps the hosting Activity so main-frame views can reach the application, its model, the layout
 * inflater and the shared header progress bar, and can open an article. Every method reads from
 * the one Activity given at construction, so the object lives only as long as that Activity.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;

public class MainFrameContext {
    public final Activity context;

    public MainFrameContext(Activity context) {
        this.context = context;
    }

    /**
     * The cast assumes the Activity's application object is a ZhiyueApplication; with any other
     * application class this throws ClassCastException.
     */
    public ZhiyueApplication getApplication() {
        return (ZhiyueApplication) context.getApplication();
    }

    public ZhiyueModel getZhiyueModel() {
        return getApplication().getZhiyueModel();
    }

    public LayoutInflater getInflater() {
        return context.getLayoutInflater();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Shows the header_progress view of the wrapped Activity and onEndLoading hides it, so a
     * started load must be paired with an end call or the spinner stays visible; the layout must
     * contain that view.
     */
    public void onBeginLoading() {
        context.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
    }

    public void onEndLoading() {
        context.findViewById(R.id.header_progress).setVisibility(View.GONE);
    }

    public void gotoArticle(CardMetaAtom cardMetaAtom, MainMeta mainMeta) {
        ArticleActivity.start(context, cardMetaAtom);
    }
}
