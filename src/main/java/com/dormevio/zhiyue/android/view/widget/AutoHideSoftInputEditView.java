/*
 * EditText that hides the soft keyboard when it loses focus, through ViewUtils, so moving focus to
 * another view also dismisses the keyboard.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.zhiyue.android.utils.ViewUtils;

public class AutoHideSoftInputEditView extends EditText {

    public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Calls super first so the normal focus handling finishes before the keyboard is hidden.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            ViewUtils.hideSoftInputMode(this, getContext(), true);
        }
    }
}
