/*
 * Turns a raw push payload string into an in-app navigation. process parses the string with the
 * MetaParser into a PushVO, maps its type to a NoticeType and picks a handler by type. Article
 * pushes are loaded, built into an Article and wrapped in a CardMetaAtom for the abstract
 * gotoArticle. Order pushes open the order detail screen. Chat, user-center and contribution
 * pushes first pass an anonymity check that either starts VenderLoader's anonymous flow or hands
 * the push to the callback. Parse and build failures end processing with no message.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Subclasses only decide how an article card is opened; every other push type is routed here.
 */
public abstract class AttachedEventProcess {
    MetaParser metaParser;
    ZhiyueApplication application;
    Activity activity;
    VenderLoader.AnonymousCheckCallback2 checkCallback2;

    public AttachedEventProcess(MetaParser metaParser, Activity activity, ZhiyueApplication application, VenderLoader.AnonymousCheckCallback2 checkCallback2) {
        this.metaParser = metaParser;
        this.application = application;
        this.activity = activity;
        this.checkCallback2 = checkCallback2;
    }


    /**
     * Unparseable input leaves pushMsg null and nothing happens. An unknown type, where
     * getNoticeType returns null, is ignored in the same way.
     */
    public void process(String ad) {
        PushVO pushMsg = null;
        try {
            pushMsg = metaParser.toPushVo(ad);
        } catch (DataParserException e) {

        }

        if (pushMsg != null) {
            NoticeType noticeType = NoticeType.getNoticeType(pushMsg.getType());
            if (noticeType != null) {
                switch (noticeType) {
                    case ARTICLE:
                        gotoArticle(pushMsg.getArticleContent());
                        break;
                    case CHATTING:
                        gotoChatting(pushMsg);
                        break;
                    case SYSTEM_COMMENT_REPLY:
                    case COUPON:
                        // SYSTEM_COMMENT_REPLY, COUPON and SYSTEM_MESSAGE all end in the same
                        // anonymity check as CHATTING and CONTRIB.
                        gotoUserCenter(pushMsg);
                        break;
                    case SYSTEM_MESSAGE:
                        gotoUserCenter(pushMsg);
                        break;
                    case CONTRIB:
                        gotoContrib(pushMsg);
                        break;
                    case ORDER:
                        // ORDER and SHOPER differ only in the type string passed on: "1" for
                        // ORDER, "0" for SHOPER.
                        gotoOrder(pushMsg, "1");
                        break;
                    case SHOPER:
                        gotoOrder(pushMsg, "0");
                        break;
                }
            }
        }
    }

    private void gotoContrib(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoUserCenter(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoChatting(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoOrder(PushVO pushMsg, String type) {
        // The push's numeric aid is used as the order id, so aid 12345 opens order "12345".
        String orderId = Long.toString(pushMsg.getAid());
        if (StringUtils.isNotBlank(orderId)) {
            OrderPlacedDetailActivity.start(activity, orderId, type);
        }
    }

    /**
     * A missing or anonymous user starts VenderLoader's anonymous check with the app's nav flags,
     * and the push is not passed along on that path. A signed-in user goes straight to
     * checkCallback2.onNotAnonymous with the push.
     */
    private void gotoCheckVender(PushVO push) {
        ZhiyueModel zhiyueModel = application.getZhiyueModel();
        User user = zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            VenderLoader.checkAnonymous(zhiyueModel, activity, checkCallback2, null
                    , application.isNav()
                    , application.isFixNav());
        } else {
            checkCallback2.onNotAnonymous(push);
        }
    }

    private void gotoArticle(String info) {
        VoArticleDetail article = null;
        try {
            // info is the push's article content. A parse error or a null result stops here
            // without opening anything.
            article = new ArticleInfoLoader(application.getZhiyueModel()).loadArticle(info);
        } catch (DataParserException e) {
            return;
        }

        if (article == null) {
            return;
        }

        Article articleBean;
        try {
            articleBean = ArticleBuilder.make(article, null, application.getHtmlParserImpl(),
                    application.getZhiyueModel().getMaxArticleImageWidth());
            if (articleBean == null) {
                return;
            }
        } catch (Exception e) {
            if (article != null) {
                ZhiyueEventTrace.foundArticleMakeException(article.getId(), e);
            }
            return;
        }

        // Wraps the built article as an ARTICLE-type card keyed by its item id, then delegates to
        // the subclass overload.
        CardMetaAtom cardMetaAtom = new CardMetaAtom(articleBean.getItemId(), articleBean, null,
                CardMetaAtom.ArticleType.ARTICLE);
        gotoArticle(cardMetaAtom);
    }





    /**
     * Implemented by the host to open the article screen for a card built from a push.
     */
    public abstract void gotoArticle(CardMetaAtom cardMetaAtom);


}
