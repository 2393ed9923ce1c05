/*
 * A horizontal counter widget built in code from a minus button, a text label and a plus button.
 * Button clicks go through change, which clamps the count at zero, updates the label and reports
 * the new count to the callback. setCount does the same but never calls the callback.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IncreaseDecreaseCountView extends LinearLayout {
    final Button decrease;
    final Button increase;
    final TextView text;
    /**
     * Never negative, because setCount is the only place that writes it.
     */
    int count;
    CountViewCallback callBack;

    public interface CountViewCallback {
        void handle(int currentCount);
    }

    public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        decrease = new Button(context);
        decrease.setText("-");
        text = new TextView(context);
        increase = new Button(context);
        increase.setText("+");
        addView(decrease);
        addView(text);
        addView(increase);
        decrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At zero, minus gives -1, which setCount clamps back to 0, and the callback still
                // fires with 0.
                change(count - 1);
            }
        });
        increase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(count + 1);
            }
        });
        // Sets the starting label to 0.
        setCount(0);
    }

    void change(int newCount) {
        setCount(newCount);
        if (callBack != null)
            callBack.handle(count);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        decrease.setEnabled(enabled);
        increase.setEnabled(enabled);
    }

    public void setCount(int count) {
        // Only the lower bound is enforced; there is no upper limit.
        this.count = Math.max(0, count);
        text.setText("" + this.count);
    }

    public int getCount() {
        return count;
    }

    public void setCallBack(CountViewCallback callBack) {
        this.callBack = callBack;
    }
}
