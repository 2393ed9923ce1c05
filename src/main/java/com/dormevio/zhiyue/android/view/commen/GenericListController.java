/*
 * Backs a list view with a BaseAdapter over an internal list, so callers supply only a row layout
 * and a callback that fills one row from one item. setData replaces the whole list and refreshes
 * the view. Subclasses attach the adapter to their list view.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GenericListController<T> {

    public interface SetViewCallBack<T> {
        void setData(View view, T data);
    }

    /**
     * The controller owns this list. setData copies items into it, so later changes to the
     * caller's list do not appear until setData runs again.
     */
    final List<T> list = new ArrayList<T>();
    final BaseAdapter adapter;

    public GenericListController(final Activity activity, final int itemLayout, final SetViewCallBack<T> callBack) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position serves as the id, so ids are not stable across setData calls.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so the callback must set every field it
                // shows, or values from another item remain.
                View view = convertView != null ? convertView
                        : activity.getLayoutInflater().inflate(itemLayout, parent, false);
                callBack.setData(view, list.get(position));
                return view;
            }
        };
    }

    public void setData(List<T> data) {
        list.clear();
        // A null list clears the rows instead of failing.
        if (data != null) {
            list.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
