/*
 * Sets up the default sliding menu in full-screen touch mode through initSlidingMenu(true).
 */
package com.dormevio.zhiyue.android.view.activity;

public class FrameActivity extends FrameActivityBase {

    public void initSlidingMenu() {
        initSlidingMenu(true);
    }
}
