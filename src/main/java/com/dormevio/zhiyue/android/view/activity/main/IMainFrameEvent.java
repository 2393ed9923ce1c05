/*
 * Declares the events a main-frame content handler must answer: loading, paging, refreshing,
 * headline pause and resume, article navigation and teardown. onDestroy is the only optional hook
 * and does nothing by default.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

public abstract class IMainFrameEvent {

    public abstract void onArticleStatChanged();

    public abstract void pauseHeadLine();

    public abstract void resumeHeadLine();

    public abstract void loadMore();

    public abstract void load(boolean sameShowType, boolean remote);

    public abstract void refresh(boolean menualRefresh);

    public abstract void destroy(boolean sameShowType);

    public abstract void gotoArticle(CardMetaAtom cardMetaAtom);

    public void onDestroy() {
    }
}
