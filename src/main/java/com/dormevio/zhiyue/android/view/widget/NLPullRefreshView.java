/*
 * A vertical layout that fires a refresh when the user presses while its content is scrolled to
 * the top and lifts the finger more than 80 dp lower. Every touch is still passed on to the
 * children. The refreshing flag blocks new refreshes until finishRefresh is called.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class NLPullRefreshView extends LinearLayout {
    RefreshListener refreshListener;
    boolean refreshing;
    float downY;

    public interface RefreshListener {
        void onRefresh(NLPullRefreshView view);
    }

    public NLPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * Reports the top only when this view and every descendant cannot scroll up, checked
     * recursively.
     */
    static boolean atTop(View view) {
        if (view.canScrollVertically(-1))
            return false;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (!atTop(((ViewGroup) view).getChildAt(i)))
                    return false;
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press that is not at the top stores Float.MAX_VALUE, so no following up event can
            // pass the distance check.
            downY = atTop(this) ? ev.getY() : Float.MAX_VALUE;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > getResources().getDisplayMetrics().density * 80
                && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
