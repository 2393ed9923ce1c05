/*
 * Main screen that loads product clips in the background and builds its content from the first
 * clip. onCreate starts that load with loading state shown around it, and separately hands any
 * push message in the intent to AttachedEventProcess, whose gotoArticle override opens
 * ArticleActivity. The my-shops button goes through VenderLoader.checkAnonymous, whose
 * onNotAnonymous callback opens the shop list; a login result returning RESULT_FIRST_USER opens it
 * as well. Pause, resume and destroy are passed on to the current event handler, which stays null
 * until the clips arrive.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.main.sub.ProductEvent;
import com.dormevio.zhiyue.android.view.activity.order.MyShopListActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.util.List;

public class MainActivity extends FrameActivity implements IMainFrameStatus {
    public static final String PUSH_MESSAGE = "pushMessage";

    /**
     * Null until the clips load successfully, so each lifecycle hook checks it first.
     */
    IMainFrameEvent event;
    /**
     * Set when the user taps my shops, so that a later login result opens the shop list only for
     * that request.
     */
    boolean shopsAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        final MainFrameContext frameContext = new MainFrameContext(this);
        new OrderAsyncTask(application.getZhiyueModel()).loadProductClips(new GenericAsyncTask.Callback<List<ClipMeta>>() {
            @Override
            public void onBegin() {
                frameContext.onBeginLoading();
            }

            @Override
            public void handle(Exception e, List<ClipMeta> clips, int count) {
                frameContext.onEndLoading();
                // On an error or an empty clip list, a failure toast is shown and event stays
                // null.
                if (e != null || clips.isEmpty()) {
                    notice(R.string.load_data_failed);
                    return;
                }
                // Only the first clip is used, and its name becomes the header title.
                ClipMeta clip = clips.get(0);
                ((TextView) findViewById(R.id.header_title)).setText(clip.getName());
                // Must run before ProductEvent is built, because it creates the menu field that
                // the handler receives; without it the handler would get null.
                initSlidingMenu(false);
                event = new ProductEvent(menu, new MainMeta(clip), frameContext,
                        (ViewGroup) findViewById(R.id.lay_main_frame), MainActivity.this);
                // Starts the handler's first load with both flags set.
                event.load(true, true);
            }
        });
        // The push message is handled independently of the clip load and can run before event
        // exists.
        String push = getIntent().getStringExtra(PUSH_MESSAGE);
        if (push != null) {
            new AttachedEventProcess(new MetaParser(), this, application, new VenderLoader.AnonymousCheckCallback2() {
                @Override
                public void onNotAnonymous(PushVO pushVO) {
                    // The push text is shown as a toast once the onNotAnonymous callback fires.
                    notice(pushVO.getText());
                }
            }) {
                @Override
                public void gotoArticle(CardMetaAtom cardMetaAtom) {
                    ArticleActivity.start(MainActivity.this, cardMetaAtom);
                }
            }.process(push);
        }
    }

    public void onMyShopsClick(View v) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        // Set before the check, so a login started by it can still open the shop list in
        // onActivityResult.
        shopsAsked = true;
        VenderLoader.checkAnonymous(application.getZhiyueModel(), this, new VenderLoader.AnonymousCheckCallback2() {
            @Override
            public void onNotAnonymous(PushVO push) {
                MyShopListActivity.start(MainActivity.this);
            }
        }, null, application.isNav(), application.isFixNav());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Opens the shop list after login only when the request came from my shops and the result
        // is RESULT_FIRST_USER rather than RESULT_OK.
        if (requestCode == VenderLoader.REQUEST_LOGIN && resultCode == RESULT_FIRST_USER && shopsAsked) {
            MyShopListActivity.start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (event != null) {
            event.pauseHeadLine();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (event != null) {
            event.resumeHeadLine();
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is torn down before the activity's own onDestroy runs.
        if (event != null) {
            event.onDestroy();
        }
        super.onDestroy();
    }
}
