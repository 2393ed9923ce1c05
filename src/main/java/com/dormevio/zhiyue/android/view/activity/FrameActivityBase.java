/*
 * Base activity that gives subclasses toast helpers, a finish handler for click callbacks and a
 * sliding menu.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.utils.Notice;
import com.slidingmenu.lib.SlidingMenu;

public class FrameActivityBase extends Activity {
    protected SlidingMenu menu;

    public Activity getActivity() {
        return this;
    }

    public void notice(int resId) {
        Notice.notice(this, resId);
    }

    public void notice(String msg) {
        Notice.notice(this, msg);
    }

    public void onFinishClick(View v) {
        finish();
    }

    public void initSlidingMenu(boolean slideToFinish) {
        menu = new SlidingMenu(this);
        // With true the menu answers swipes anywhere on screen; with false only swipes near the
        // edge margin.
        menu.setTouchModeAbove(slideToFinish ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_MARGIN);
    }
}
