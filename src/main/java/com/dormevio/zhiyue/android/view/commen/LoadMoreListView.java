/*
 * A ListView that asks a listener for more rows when the user scrolls to the last row, and shows
 * loading or no-more text in a non-selectable footer. A load starts at most once per list size,
 * never while one is running, and never after the end has been reported. onLoadMoreComplete must
 * be called to clear the loading flag.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    OnLoadMoreListener onLoadMoreListener;
    boolean loading;
    boolean noMore;
    /**
     * The list size at the last trigger. The starting value of -1 lets the first trigger through.
     */
    int triggeredTotal = -1;
    final TextView footer;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The total includes the footer. For example, 10 rows plus the footer give a total
                // of 11, and reaching the end fires once, then again only after new rows change
                // the total. The total > visible test skips lists that fit on screen.
                if (total > visible && first + visible >= total && total != triggeredTotal) {
                    triggeredTotal = total;
                    onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMore() {
        if (onLoadMoreListener != null && !loading && !noMore) {
            loading = true;
            footer.setText(R.string.loading);
            onLoadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete(boolean hasMore) {
        loading = false;
        noMore = !hasMore;
        // An empty footer leaves room for the next load's text, while the no-more text stays until
        // a later call passes true.
        footer.setText(hasMore ? "" : getContext().getString(R.string.no_more));
    }

    public boolean isLoadingMore() {
        return loading;
    }
}
