/*
 * Fades and swaps parts of a product page header as a VerticalScrollView scrolls. Each scroll
 * event maps the vertical offset to one of six stages using the thresholds in the MILE_STONE_1 to
 * MILE_STONE_5 fields. runToMileStone then steps one stage at a time from the current stage to the
 * new one, applying each stage's show, hide or icon change in order. After each step the header
 * background, its line and the title text colour get an alpha that calcAlpha interpolates from the
 * offset. The stage reached is kept in currentMileStoneState, so every call depends on the ones
 * before it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.ArrayList;

public class ProductScrollController {

    /**
     * Ordered stages; runToMileStone relies on ordinal() order to step between neighbours, so
     * constants must stay in ascending order.
     */
    public enum MILE_STONE_STATE{
        MILE_STONE_0,
        MILE_STONE_1,
        MILE_STONE_2,
        MILE_STONE_3,
        MILE_STONE_4,
        MILE_STONE_5
    }

    /**
     * Holds the header's back icon, title and divider line, looked up once by id inside the given
     * root; the root's background is the one faded by scrolling.
     */
    public class ProductHeaderView{
        ImageView header_finish;
        TextView header_title;
        View header_line;
        ViewGroup root;

        public ProductHeaderView(ViewGroup root){
            header_finish = (ImageView)root.findViewById(R.id.header_finish);
            header_title = (TextView)root.findViewById(R.id.header_title);
            header_line = root.findViewById(R.id.header_line);
            this.root = root;
        }
    }

    /**
     * Stage last applied; starts at MILE_STONE_0, matching the constructor's initial call.
     */
    MILE_STONE_STATE currentMileStoneState = MILE_STONE_STATE.MILE_STONE_0;
    /**
     * Scroll offsets, in the same units as the listener's t value, at which each stage begins.
     * They must ascend, because onScroll tests from the largest down and calcAlpha uses 1 to 3 and
     * 3 to 5 as fade ranges.
     */
    int MILE_STONE_1 = 100;
    int MILE_STONE_2 = 180;
    int MILE_STONE_3 = 320;
    int MILE_STONE_4 = 340;
    int MILE_STONE_5 = 520;

    //the views depend on scrollview

    final ProductHeaderView headerView;
    final VerticalScrollView verticalScrollView;

    public ProductScrollController(ViewGroup headerView, VerticalScrollView verticalScrollView){
        this.verticalScrollView = verticalScrollView;
        this.headerView = new ProductHeaderView(headerView);

        verticalScrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            @Override
            public void onScroll(VerticalScrollView scrollView, int l, int t, int oldl, int oldt) {
                int currrentY = t;

                // Picks the highest stage whose threshold t has reached, e.g. t = 330 is at least
                // 320 but below 340, giving MILE_STONE_3; anything below 100 stays MILE_STONE_0.
                MILE_STONE_STATE newState = MILE_STONE_STATE.MILE_STONE_0;
                if(currrentY >= MILE_STONE_5){
                    newState = MILE_STONE_STATE.MILE_STONE_5;
                }else if(currrentY >= MILE_STONE_4){
                    newState = MILE_STONE_STATE.MILE_STONE_4;
                }else if(currrentY >= MILE_STONE_3){
                    newState = MILE_STONE_STATE.MILE_STONE_3;
                }else if(currrentY >= MILE_STONE_2){
                    newState = MILE_STONE_STATE.MILE_STONE_2;
                }else if(currrentY >= MILE_STONE_1){
                    newState = MILE_STONE_STATE.MILE_STONE_1;
                }

                runToMileStone(newState, currrentY);
            }
        });

        // Applies stage 0 at offset 0 before any scroll, so the title and line start hidden and
        // the background transparent.
        runToMileStone(MILE_STONE_STATE.MILE_STONE_0, 0);
    }

    private ArrayList<Integer> mItemsHeight;
    private boolean scrollIsComputed = false;

    /**
     * Recursing first into the neighbouring stage nearer the current one makes every skipped stage
     * run its step in order: going from 0 to 3 runs 1, 2, then 3 forward, and going from 3 to 0
     * runs 2, 1, then 0 in reverse. Each step also reapplies alpha with the same currentY. Asking
     * for the current stage again counts as forward and reruns its forward step.
     */
    public void runToMileStone(MILE_STONE_STATE newState, int currentY){
        boolean isReverse = false;
        if(currentMileStoneState.ordinal() > newState.ordinal()){
            isReverse = true;
            if(currentMileStoneState.ordinal() - newState.ordinal() > 1){
                runToMileStone(MILE_STONE_STATE.values()[newState.ordinal()+1], currentY);
            }
        }else {
            if(newState.ordinal() - currentMileStoneState.ordinal() > 1){
                runToMileStone(MILE_STONE_STATE.values()[newState.ordinal()-1], currentY);
            }
        }

        // Forward steps show things as the header becomes solid; reverse steps undo the step of
        // the stage above, e.g. reaching MILE_STONE_2 backwards hides the title that MILE_STONE_3
        // showed.
        switch (newState){
            case MILE_STONE_0:{
                if(isReverse){
                    headerView.header_line.setVisibility(View.INVISIBLE);
                }else{
                    headerView.header_title.setVisibility(View.INVISIBLE);
                    headerView.header_line.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case MILE_STONE_1:{
                if(isReverse){
                    headerView.header_finish.setImageResource(R.drawable.article_back_ios7__pink);
                }else{
                    headerView.header_line.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MILE_STONE_2:{
                if(isReverse){
                    headerView.header_title.setVisibility(View.INVISIBLE);
                }else{
                    headerView.header_finish.setImageResource(R.drawable.article_back);
                }
                break;
            }
            case MILE_STONE_3:{
                if(isReverse){
                }else{
                    headerView.header_title.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MILE_STONE_4:{
                break;
            }
            case MILE_STONE_5:{
                break;
            }
        }

        // Must be set before setAlphaOnScrollMileStone, which picks its fade from this field
        // rather than from newState.
        currentMileStoneState = newState;
        setAlphaOnScrollMileStone(currentY);
    }

	/**
	 * Background and line fade in across offsets 100 to 320, and the title text fades in across
	 * 320 to 520. States 4 and 5 leave the background untouched; it was already set to full alpha
	 * when the step through MILE_STONE_3 ran with an offset of at least 320.
	 */
	private void setAlphaOnScrollMileStone(int currrentY) {
        try {
            switch (currentMileStoneState) {
                case MILE_STONE_0: {
                    headerView.root.getBackground().setAlpha(0);
                    break;
                }
                case MILE_STONE_1: {
                    // For y = 210 this gives (210 - 100) * 255 / 220 = 127, about half opaque.
                    int newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
                    headerView.root.getBackground().setAlpha(newAlpha);
                    headerView.header_line.getBackground().setAlpha(newAlpha);
                    break;
                }
                case MILE_STONE_2: {
                    int newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
                    headerView.root.getBackground().setAlpha(newAlpha);
                    headerView.header_line.getBackground().setAlpha(newAlpha);
                    break;
                }
                case MILE_STONE_3: {
                    int newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
                    headerView.root.getBackground().setAlpha(newAlpha);
                    headerView.header_line.getBackground().setAlpha(newAlpha);

                    newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
                    headerView.header_title.setTextColor(Color.argb(newAlpha, 67, 67, 67));
                    break;
                }
                case MILE_STONE_4: {
                    int newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
                    headerView.header_title.setTextColor(Color.argb(newAlpha, 67, 67, 67));
                    break;
                }
                case MILE_STONE_5: {
                    int newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
                    headerView.header_title.setTextColor(Color.argb(newAlpha, 67, 67, 67));
                    break;
                }
            }
        }catch (Exception e){}
    }

    //maps currentY linearly from [begin, end] onto alpha 0..255, inverted when end < begin
    private int calcAlpha(int currentY, int begin, int end){
        int calcBegin = begin;
        int calcEnd = end;

        // Swapping lets the interpolation always run from low to high; the result is then inverted
        // at the end, so begin 320 and end 100 at y = 210 yield 255 - 127 = 128.
        if(end < begin){
            calcBegin = end;
            calcEnd = begin;
        }

        int alpha = 0;
        if(currentY <= calcBegin){
            alpha = 0;
        }else if(currentY >= calcEnd){
            alpha = 255;
        }else{
            // Integer division truncates. Equal bounds never reach this line, because y is then
            // either at most begin or at least end.
            alpha = (currentY - calcBegin)*255/(calcEnd - calcBegin);
        }

        if(end < begin){
            alpha = 255 - alpha;
        }

        return alpha;
    }

    public void computeScrollY() {

    }


}
