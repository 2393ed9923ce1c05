/*
 * Drives the product list of one clip in the main frame. The constructor puts the list layout into
 * viewParent and creates a ProductListViewController. It gives the controller a handler that
 * reloads when the sort order changes and shows the locating panel while a location is sought.
 * load, refresh and loadMore each fetch products through OrderAsyncTask using the controller's
 * current order type and location. Their callbacks update the controller, end the shared loading
 * indicator, switch between the list, network-unusable and locating panels, and record a feed
 * statistic. A result is discarded when the controller's order type changed while its request was
 * running.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

public class ProductEvent  extends IMainFrameEvent {

    private final static String TAG = "ProductEvent";
    /**
     * Holds the sort order type and location used by every request; callbacks read the order type
     * back from it to detect a change.
     */
    ProductListViewController viewController;
    private final ZhiyueModel zhiyueModel;
    private final MainMeta metaData;
    private final MainFrameContext context;
    /**
     * Inflated without a parent and then added into lay_main_list by the constructor.
     */
    LoadMoreListView listView;
    ViewGroup viewParent;

    public ProductEvent(SlidingMenu slidingMenu,
                        MainMeta metaData,
                        final MainFrameContext context,
                        ViewGroup viewParent, IMainFrameStatus mainFrameStatus) {
        this.zhiyueModel = context.getZhiyueModel();
        this.metaData = metaData;
        this.context = context;
        this.viewParent = viewParent;
        // The list is inflated detached. lay_main_list only exists after product_main_list is
        // attached to viewParent on the next line, so these three steps must stay in this order.
        listView = (LoadMoreListView) context.getInflater().inflate(
                R.layout.main_list, null);
        context.getInflater().inflate(R.layout.product_main_list, viewParent);
        ViewGroup layMainList = (ViewGroup) viewParent
                .findViewById(R.id.lay_main_list);
        layMainList.addView(listView);
        slidingMenu.setMode(SlidingMenu.LEFT);
        viewController = new ProductListViewController(this.context,
                this.metaData, this, mainFrameStatus, viewParent, new ListViewOrderController.OrderChangeHandler() {
            @Override
            public void handle() {
                // A sort-order change reloads the first page from the network.
                load(true, true);
            }

            @Override
            public void beginLocation() {
                // While locating, both the list and the network-error panel are hidden so only the
                // locating panel shows. load, refresh and loadMore hide the locating panel again.
                ProductEvent.this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.GONE);
                ProductEvent.this.viewParent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);
                ProductEvent.this.viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onArticleStatChanged() {
        // Any change in article status forces a remote first-page reload.
        load(true, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing to do here
    }

    @Override
    public void pauseHeadLine() {
        // 处理头条滚动
        if (viewController != null)
            viewController.pauseHeadLine();
    }

    @Override
    public void resumeHeadLine() {
        // 处理头条滚动
        if (viewController != null)
            viewController.resumeHeadLine();
    }

    @Override
    public void loadMore() {
        // 加载下一页
        context.onBeginLoading();
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
        // Captured before the request so the callback can tell whether the user switched order
        // meanwhile. If the order was A when sent and B on return, the page is not shown.
        final String orderType = viewController.getOrderType();
        this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
        this.viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.GONE);
        // The first boolean is false only in this next-page request; load and refresh pass true.
        orderAsyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                viewController.getLbs(), false, true, new GenericAsyncTask.Callback<ProductClipMetas>() {
                    @Override
                    public void onBegin() {
                        viewController.setLoadingData();
                    }

                    @Override
                    public void handle(Exception e, ProductClipMetas productClip, int newCount) {
                        // A null result keeps hasMore false, so the controller is told that no
                        // further page exists.
                        boolean hasMore = false;
                        if(productClip != null)
                            hasMore = productClip.hasMore();
                        Log.d(TAG, "loadMore:handle()");
                        // Unlike load and refresh, the load-more state and loading indicator end
                        // before the order-type check. They stop even when the result is then
                        // discarded.
                        viewController.onLoadMoreComplete();
                        context.onEndLoading();
                        if (StringUtils.equals(orderType, viewController.getOrderType())) {
                            if (e == null) {
                                Log.d(TAG, "loadMore:handle() no exception");
                                // Only a page with newCount above zero is given to
                                // notifyDataSetChanged, with false as the last flag where refresh
                                // passes true. newCount 0 is traced as an error without touching
                                // the list.
                                if (newCount > 0 && productClip != null) {
                                    Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = " + newCount);
                                    viewController.notifyDataSetChanged(productClip, hasMore, false);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                                } else {
                                    Log.d(TAG, "loadMore:handle() cardlink is null");
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(),
                                            "load more unkwon error");
                                }

                            } else {
                                Log.d(TAG, "loadMore:handle() has exception, e = " + e.getMessage());
                                // The user sees a notice only when the exception has a message; a
                                // failure with a blank message is only traced.
                                if (StringUtils.isNotBlank(e.getMessage())) {
                                    Notice.noticeException(context.getContext(), e);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed "
                                            + e.getMessage());
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(),"load more failed, no exception msg");
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void load(final boolean sameShowType, boolean remote) {
        // 加载第一页
        viewController.setRefreshingView();
        context.onBeginLoading();
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
        this.viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.GONE);
        final String orderType = viewController.getOrderType();
        orderAsyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                viewController.getLbs(), true, remote, new GenericAsyncTask.Callback<ProductClipMetas>() {
                    @Override
                    public void onBegin() {
                        viewController.setLoadingData();
                    }

                    @Override
                    public void handle(Exception e, ProductClipMetas productClip, int newCount) {
                        // When the order type changed, the whole callback is skipped, including
                        // onRefreshComplete and onEndLoading.
                        if (StringUtils.equals(orderType, viewController.getOrderType())) {
                            boolean hasMore = false;
                            if (productClip != null)
                                hasMore = productClip.hasMore();
                            Log.d(TAG, "list get new, " + metaData.dataType);
                            Log.d(TAG, "sameShowType = " + sameShowType);
                            viewController.onRefreshComplete();
                            context.onEndLoading();
                            // Any earlier network-error panel is replaced by the list before the
                            // outcome is examined.
                            ProductEvent.this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
                            ProductEvent.this.viewParent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);

                            if (e == null) {
                                Log.d(TAG, "list get new, no exception");
                                if (productClip != null) {
                                    Log.d(TAG, "list get new, cardLink size = " + newCount);
                                    Log.d(TAG, "sameShowType = " + sameShowType);
                                    // The Handler is bound to the current thread's looper. The
                                    // badge clearing therefore runs about 10 ms later, after this
                                    // callback, including setData, has returned.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                        }
                                    }, 10);
                                    // The first page goes to setData, whereas loadMore and refresh
                                    // use notifyDataSetChanged. A null clip leaves the controller
                                    // untouched.
                                    viewController.setData(productClip, hasMore);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                    Log.d(TAG, "list get new, cardLink null");
                                }
                            } else {
                                Log.d(TAG, "list get new, got exception");
                                // A device without network, or a NetworkUnusableException,
                                // replaces the list with the network-unusable panel. Any other
                                // error is shown only if it carries a message.
                                if (!context.getApplication().getSystemManager().netWorkable() ||
                                        e instanceof NetworkUnusableException) {
                                    ProductEvent.this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.GONE);
                                    ProductEvent.this.viewParent.findViewById(R.id.lay_network_unusable).setVisibility(View.VISIBLE);
                                    View textRefresh = ProductEvent.this.viewParent.findViewById(R.id.text_refresh);
                                    textRefresh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // refresh(true) sends no request itself; it only puts
                                            // the controller into its refreshing state.
                                            refresh(true);
                                        }
                                    });
                                } else {
                                    if (StringUtils.isNotBlank(e.getMessage())) {
                                        Notice.noticeException(context.getContext(), e);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed "
                                                + e.getMessage());
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(),"load failed, no exception msg");
                                    }

                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void refresh(boolean menualRefresh) {
        this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
        this.viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.GONE);
        // 刷新列表
        context.onBeginLoading();
        // A manual refresh only calls setRefreshing on the controller. Otherwise a remote
        // first-page request is made here, with the same order-type guard as load.
        if (menualRefresh) {
            Log.d(TAG, "list refresh : menualRefresh");
            viewController.setRefreshing();
        } else {
            Log.d(TAG, "list refresh : not menualRefresh");
            OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
            final String orderType = viewController.getOrderType();
            orderAsyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                    viewController.getLbs(), true, true, new GenericAsyncTask.Callback<ProductClipMetas>() {
                @Override
                public void onBegin() {
                    viewController.setLoadingData();
                }

                @Override
                public void handle(Exception e, ProductClipMetas productClip, int newCount) {
                    if (StringUtils.equals(orderType, viewController.getOrderType())) {
                        boolean hasMore = false;
                        if (productClip != null)
                            hasMore = productClip.hasMore();
                        viewController.onRefreshComplete();
                        context.onEndLoading();
                        ProductEvent.this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
                        ProductEvent.this.viewParent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);

                        if (e == null) {
                            if (productClip != null) {
                                // refresh passes true as the last flag where loadMore passes
                                // false, and clears the clip badge immediately instead of after
                                // load's delay.
                                viewController.notifyDataSetChanged(productClip, hasMore, true);
                                BadgeBroadcast
                                        .clearAppClip(context.context, metaData.clipId);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                            }

                        } else {
                            // This error handling is the same as load's: no network shows the
                            // retry panel, and other errors with a message are shown to the user.
                            if (!context.getApplication().getSystemManager().netWorkable() ||
                                    e instanceof NetworkUnusableException) {
                                ProductEvent.this.viewParent.findViewById(R.id.lay_main_list).setVisibility(View.GONE);
                                ProductEvent.this.viewParent.findViewById(R.id.lay_network_unusable).setVisibility(View.VISIBLE);
                                View textRefresh = ProductEvent.this.viewParent.findViewById(R.id.text_refresh);
                                textRefresh.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        refresh(true);
                                    }
                                });

                            } else {
                                if (StringUtils.isNotBlank(e.getMessage())) {
                                    Notice.noticeException(context
                                            .getContext(), e);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed "
                                            + e.getMessage());
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void destroy(boolean sameShowType) {
        // An unfinished refresh or load-more is completed first so the controller is not left in a
        // loading state before clear runs with sameShowType.
        if (viewController.isRefreshing())
            viewController.onRefreshComplete();

        if (viewController.isLoadingMore())
            viewController.onLoadMoreComplete();

        viewController.clear(sameShowType);
    }

    @Override
    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        // Opens the article with this event's MainMeta passed along to the frame context.
        context.gotoArticle(cardMetaAtom, metaData);
    }

    @Override
    public void onDestroy() {
        // Base-class cleanup runs first, then the controller's own cleanup.
        super.onDestroy();
        viewController.onDestory();
    }
}
