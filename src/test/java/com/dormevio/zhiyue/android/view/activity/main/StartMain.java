package com.dormevio.zhiyue.android.view.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

// The README's start command (not a test: surefire runs it only when asked with -Dtest=StartMain):
// the stub server, MainActivity under Robolectric, then the screen's visible text once the feed is in.
@Config(qualifiers = "h1000dp")
public class StartMain extends StubTestBase {

    /**
     * Makes no assertions, but waitFor still fails the run if the feed never loads.
     */
    @Test
    public void start() {
        // Runs on a 1000dp-tall screen set by the class config, so the printed text covers that
        // height.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.event != null && !main.findViewById(R.id.header_progress).isShown());
        print(main.getWindow().getDecorView());
    }

    /**
     * Prints the visible, non-empty text views depth first, in child order.
     */
    static void print(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
