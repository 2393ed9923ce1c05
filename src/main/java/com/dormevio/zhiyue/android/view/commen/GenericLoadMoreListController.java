/*
 * Extends the list controller to drive a LoadMoreListView. Construction adds the optional header,
 * attaches the adapter, routes the scroll-to-end trigger to loadMore, and immediately calls
 * loadNew(false) for the first page. The caller loads the data through LoadCallBack, then calls
 * setData and resetFooter or destoryLoading to end each load.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GenericLoadMoreListController<T> extends GenericListController<T> {

    public interface LoadCallBack {
        void loadNew(boolean refresh);

        void loadMore(List<Object> oldList);
    }

    final LoadMoreListView listView;
    final LoadCallBack loadCallBack;

    public GenericLoadMoreListController(Activity activity, int itemLayout, LoadMoreListView listView, View header,
                                         SetViewCallBack<T> callBack, final LoadCallBack loadCallBack) {
        super(activity, itemLayout, callBack);
        this.listView = listView;
        this.loadCallBack = loadCallBack;
        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter is set.
        if (header != null) {
            listView.addHeaderView(header);
        }
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A copy is passed, so the callback can build the next page from it without
                // touching the adapter's list.
                loadCallBack.loadMore(new ArrayList<Object>(list));
            }
        });
        loadCallBack.loadNew(false);
    }

    public void reload(boolean refresh) {
        loadCallBack.loadNew(refresh);
    }

    /**
     * Ends a load without marking the end of the data, so further scrolling can trigger another
     * load.
     */
    public void destoryLoading() {
        listView.onLoadMoreComplete(true);
    }

    /**
     * Passing noMore true stops load-more triggers until a later call passes false.
     */
    public void resetFooter(boolean noMore) {
        listView.onLoadMoreComplete(!noMore);
    }
}
