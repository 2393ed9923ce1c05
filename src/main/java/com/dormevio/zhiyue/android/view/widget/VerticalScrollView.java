/*
 * A ScrollView that reports each scroll position change to one optional listener, passing the new
 * and old horizontal and vertical offsets.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(VerticalScrollView view, int l, int t, int oldl, int oldt);
    }

    /**
     * Holds one listener at a time; setting another replaces it.
     */
    OnScrollListener onScrollListener;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener sees the view after its own scroll handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }
}
