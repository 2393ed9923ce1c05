/*
 * Drives the product list on the main screen: a pull-to-refresh wrapper, a load-more list whose
 * header shows rotating headlines, and an order bar delegated to ListViewOrderController. Refresh
 * and load-more requests go out through IMainFrameEvent, and results come back through setData or
 * notifyDataSetChanged. Those calls replace the items and footer state and, on a refresh, the
 * headline list. Headlines rotate through a Runnable posted on a Handler. That rotation is stopped
 * by pauseHeadLine and onDestory and restarted by resumeHeadLine.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ProductListViewController {
    /**
     * Delay between headline changes, in milliseconds.
     */
    static final long HEADLINE_FLIP_MS = 4000;

    final LoadMoreListView listView;
    final NLPullRefreshView pullView;
    final TextView headlineView;
    final ListViewOrderController orderController;
    final GenericLoadMoreListController<OrderProductMeta> listController;
    final ZhiyueScopedImageFetcher imageFetcher;
    final Handler handler = new Handler();
    final IMainFrameEvent event;
    /**
     * Shared by the flipper, the header click listener and notifyDataSetChanged; headIndex always
     * points into this list while it is non-empty.
     */
    List<HeadLine> headlines = new ArrayList<HeadLine>();
    int headIndex;
    /**
     * Set by pauseHeadLine, so a refresh that arrives while paused does not restart rotation.
     */
    boolean paused;
    boolean refreshing;
    /**
     * Kept from the last data call so onLoadMoreComplete can redraw the footer without being told
     * again.
     */
    boolean hasMore;

    final Runnable flipper = new Runnable() {
        @Override
        public void run() {
            // Wraps around the list, e.g. with three headlines the index goes 0, 1, 2, 0.
            headIndex = (headIndex + 1) % headlines.size();
            headlineView.setText(headlines.get(headIndex).getTitle());
            // Reposts itself, so rotation continues until removeCallbacks(flipper) is called.
            handler.postDelayed(this, HEADLINE_FLIP_MS);
        }
    };

    public ProductListViewController(MainFrameContext context, MainMeta metaData, final IMainFrameEvent event,
                                     IMainFrameStatus mainFrameStatus, ViewGroup viewParent,
                                     ListViewOrderController.OrderChangeHandler orderChangeHandler) {
        this.event = event;
        final Activity activity = context.context;
        imageFetcher = context.getApplication().createScopedImageFetcher();
        // The distance option appears only when the clip is location based.
        orderController = new ListViewOrderController(activity, viewParent.findViewById(R.id.order_bar), metaData.lbs,
                orderChangeHandler);
        listView = (LoadMoreListView) viewParent.findViewById(R.id.list_main);
        pullView = (NLPullRefreshView) viewParent.findViewById(R.id.lay_main_list);
        pullView.setRefreshListener(new NLPullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(NLPullRefreshView view) {
                // A user pull asks for refresh(true); the programmatic setRefreshing asks for
                // refresh(false).
                event.refresh(true);
            }
        });
        View header = context.getInflater().inflate(R.layout.product_main_header, listView, false);
        headlineView = (TextView) header.findViewById(R.id.text_headline);
        headlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the headline currently on screen; headlines without an atom do nothing on
                // tap.
                HeadLine headLine = headlines.get(headIndex);
                if (headLine.getAtom() != null) {
                    event.gotoArticle(headLine.getAtom());
                }
            }
        });
        listController = new GenericLoadMoreListController<OrderProductMeta>(activity, R.layout.product_main_item,
                listView, header, new GenericListController.SetViewCallBack<OrderProductMeta>() {
            @Override
            public void setData(View view, OrderProductMeta product) {
                ((TextView) view.findViewById(R.id.product_name)).setText(product.getName());
                ((TextView) view.findViewById(R.id.product_price)).setText(
                        activity.getString(R.string.order_shop_amount, product.getPrice()));
                ((TextView) view.findViewById(R.id.product_sales)).setText(
                        activity.getString(R.string.product_sales_volume, product.getStat().getTotal()));
                ImageView image = (ImageView) view.findViewById(R.id.product_image);
                // Clears the image left from a recycled row before the asynchronous load, so a
                // stale picture never shows.
                image.setImageDrawable(null);
                if (StringUtils.isNotBlank(product.getImageId())) {
                    // Requests the image at 128 by 128.
                    imageFetcher.loadImage(product.getImageId(), 128, 128, image, null);
                }
            }
        }, new GenericLoadMoreListController.LoadCallBack() {
            @Override
            public void loadNew(boolean refresh) {
                // the first page comes from ProductEvent.load
            }

            @Override
            public void loadMore(List<Object> oldList) {
                // Further pages are requested from the frame event; the results arrive later
                // through notifyDataSetChanged.
                event.loadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header row, so the instanceof check skips the header and
                // any non-product row.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof OrderProductMeta) {
                    OrderProductDetailInfoActivity.start(activity, ((OrderProductMeta) item).getId(), false);
                }
            }
        });
    }

    public String getOrderType() {
        return orderController.getOrderType();
    }

    public String getLbs() {
        return orderController.getLbs();
    }

    public void setLoadingData() {
        // loading shows in the header through MainFrameContext
    }

    /**
     * Only marks the state; unlike setRefreshing it sends no refresh request.
     */
    public void setRefreshingView() {
        refreshing = true;
    }

    public void setRefreshing() {
        refreshing = true;
        event.refresh(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Clears the flag and ends the pull animation, whichever of the two paths started the refresh.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pullView.finishRefresh();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public void onLoadMoreComplete() {
        // Shows the end-of-list footer when the last data call reported no more pages.
        listController.resetFooter(!hasMore);
    }

    public void setData(ProductClipMetas productClip, boolean hasMore) {
        // Treats new data as a full refresh, so the headlines are replaced too.
        notifyDataSetChanged(productClip, hasMore, true);
    }

    public void notifyDataSetChanged(ProductClipMetas productClip, boolean hasMore, boolean refresh) {
        this.hasMore = hasMore;
        listController.setData(productClip.getItems());
        listController.resetFooter(!hasMore);
        if (refresh) {
            // Stops the pending flip before swapping lists, so the old timer cannot index the new
            // list or count toward its first delay.
            handler.removeCallbacks(flipper);
            headlines = productClip.getHeadlineBuilded();
            headIndex = 0;
            // The headline bar is hidden when there are no headlines; otherwise the first title
            // shows at once.
            headlineView.setVisibility(headlines.isEmpty() ? View.GONE : View.VISIBLE);
            if (!headlines.isEmpty()) {
                headlineView.setText(headlines.get(0).getTitle());
            }
            if (!paused) {
                resumeHeadLine();
            }
        }
    }

    public void pauseHeadLine() {
        paused = true;
        handler.removeCallbacks(flipper);
    }

    public void resumeHeadLine() {
        paused = false;
        handler.removeCallbacks(flipper);
        // Rotation starts only with two or more headlines; a single headline stays fixed.
        if (headlines.size() > 1) {
            handler.postDelayed(flipper, HEADLINE_FLIP_MS);
        }
    }

    public void clear(boolean sameShowType) {
        listController.setData(null);
    }

    /**
     * Stops headline rotation and any pending location request held by the order controller.
     */
    public void onDestory() {
        handler.removeCallbacks(flipper);
        orderController.onDestroy();
    }
}
