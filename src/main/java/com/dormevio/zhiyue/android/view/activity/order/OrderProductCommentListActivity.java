/*
 * Lists the products of one order with each product's review state and lets the user open a review
 * screen for any of them. The caller passes the order id and the ordered product list in the
 * intent. onCreate fetches the order's reviews asynchronously, and GetReviewsCallback hands the
 * result to initData. initData matches reviews to products by product id and inflates one row per
 * product into the valuation list. When a review screen comes back with RESULT_OK, the reviews are
 * fetched again, the list is rebuilt, and a result intent carrying the order id is set for the
 * caller.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductExtMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderProductCommentListActivity extends FrameActivity {
    /**
     * Request code given to ProductCommentCustomerActivity.start from every row; onActivityResult
     * reacts only to this code.
     */
    final static int ProductCommentCustomer = 0;
    /**
     * Intent extra key, used both for the incoming intent and for the result intent from
     * buildResultIntent.
     */
    final static String OrderId = "OrderId";
    final static String ProductCountMetaList = "ProductCountMetaList";
    OrderOrderMeta meta;
    String orderId;
    /**
     * Overwritten by every row that loads an image, so after a rebuild it holds the id used by the
     * last such row.
     */
    String imageId;

    /**
     * The cast to Serializable throws ClassCastException if the list's class does not implement
     * Serializable (ArrayList does). The result comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, List<OrderProductCountMeta> orderProductCountMeta, String orderId, int requestCode) {

        Intent intent = new Intent(activity, OrderProductCommentListActivity.class);
        intent.putExtra(OrderId, orderId);
        intent.putExtra(ProductCountMetaList, (Serializable) orderProductCountMeta);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // init UI
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product_comment_list);
        ((TextView) findViewById(R.id.header_title)).setText(R.string
                .product_comment_order);
        super.initSlidingMenu();
        // Margin touch mode lets the sliding menu open only on swipes that start at the screen
        // edge.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        orderId = getIntent().getStringExtra(OrderId);
        // GetReviewsCallback shows the header progress bar, then either builds the rows or shows
        // an error notice.
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getReviews(orderId, true, null, false, new GetReviewsCallback());
    }

    /**
     * 初始化数据
     *
     * @param metas
     */
    private void initData(ProductReviewMetas metas) {
        // 清理已存在的view
        ((LinearLayout) findViewById(R.id.valuation_list)).removeAllViews();
        // The product list is read from the launching intent on every rebuild, so a refresh after
        // a review uses the same products as at start. If the extra is missing, the list stays
        // empty after the views above are removed.
        List<OrderProductCountMeta> orderProductCountMetaList = (List<OrderProductCountMeta>) getIntent().getSerializableExtra(ProductCountMetaList);
        if (orderProductCountMetaList != null) {
            Map<String, Object> countList = new HashMap<String, Object>();
            Map<String, Object> reviewList = new HashMap<String, Object>();
            List<ProductExtMeta> productExtMetaList = new ArrayList<ProductExtMeta>();

            // 将OrderProductCountMeta的list放入map
            for (OrderProductCountMeta productCountMeta : orderProductCountMetaList) {
                countList.put(productCountMeta.getId(), productCountMeta);
            }

            // 将评价的list放入map
            List<ProductReviewMeta> metaList = metas.getItems();
            // With no reviews at all, reviewList becomes null and every product is later given a
            // null review, so each row shows the not-yet-reviewed state.
            if (metaList.size() > 0) {
                for (ProductReviewMeta productReviewMeta : metaList) {
                    // Reviews are keyed by product id; if two reviews share a product id, the
                    // later one wins.
                    reviewList.put(productReviewMeta.getProductId(), productReviewMeta);
                }
            } else {
                reviewList = null;
            }

            // 转换为扩展Meta
            for (OrderProductCountMeta orderProductCountMeta : orderProductCountMetaList) {
                ProductExtMeta productExtMeta = new ProductExtMeta();
                productExtMeta.setOrderProductCountMeta(orderProductCountMeta);
                productExtMeta.setProductId(orderProductCountMeta.getId());
                productExtMetaList.add(productExtMeta);
            }

            // 添加评论到扩展Meta
            if (reviewList == null) {
                for (ProductExtMeta productExtMeta : productExtMetaList) {
                    productExtMeta.setProductReviewMeta(null);
                }
            } else {
                for (ProductExtMeta productExtMeta : productExtMetaList) {
                    // The map lookup yields null for a product that has no review, which selects
                    // the "go comment" row state.
                    productExtMeta.setProductReviewMeta((ProductReviewMeta) reviewList.get(productExtMeta.getProductId()));
                }
            }

            // 初始化项目
            for (ProductExtMeta productExtMeta : productExtMetaList) {
                insertActivityView(productExtMeta);
            }
        }
    }

    /**
     * 初始化Item
     *
     * @param productExtMeta
     */
    private void insertActivityView(final ProductExtMeta productExtMeta) {
        // The row is inflated without a parent, so its layout params are set explicitly before it
        // is added at the end of this method.
        View view = getLayoutInflater().inflate(R.layout.order_comment_list_item,
                null);
        // Final so the click listeners below can capture it; it is the same object as
        // productExtMeta.getOrderProductCountMeta().
        final OrderProductCountMeta countMeta = productExtMeta.getOrderProductCountMeta();
        ((TextView) view.findViewById(R.id.order_commodity_name))
                .setText(countMeta.getName());
        ((TextView) view.findViewById(R.id.order_commodity_price))
                .setText(countMeta.getPrice() + "元");
        ((TextView) view.findViewById(R.id.order_commodity_count))
                .setText("×" + Integer.valueOf(countMeta.getNum()).toString());


        // Three row states: no review gives the none text and the go-comment button; status "0"
        // gives the done text and the look-up button; any other status gives the delete text and
        // the look-up button. All three buttons open the same review screen with the same request
        // code.
        if (productExtMeta.getProductReviewMeta() == null) {
            ((TextView) view.findViewById(R.id.status_product_text))
                    .setText(R.string.product_comment_none_text);
            ((Button) view.findViewById(R.id.btn_comment_product)).setText(R.string.product_commnet_goto);
            ((Button) view.findViewById(R.id.btn_comment_product)).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // The review passed here is always null, because this branch runs only when
                    // there is no review.
                    ProductCommentCustomerActivity.start(getActivity(), productExtMeta.getOrderProductCountMeta(), productExtMeta.getProductReviewMeta(), orderId, OrderProductCommentListActivity.ProductCommentCustomer);

                }
            });


        } else if (StringUtils.equals(productExtMeta.getProductReviewMeta().getStatus(), "0")) {
            ((TextView) view.findViewById(R.id.status_product_text))
                    .setText(R.string.product_comment_done_text);
            ((Button) view.findViewById(R.id.btn_comment_product)).setText(R.string.product_comment_lookup);

            ((Button) view.findViewById(R.id.btn_comment_product)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProductCommentCustomerActivity.start(getActivity(), productExtMeta.getOrderProductCountMeta(), productExtMeta.getProductReviewMeta(), orderId, OrderProductCommentListActivity.ProductCommentCustomer);

                }
            });

        } else {
            ((TextView) view.findViewById(R.id.status_product_text))
                    .setText(R.string.product_comment_text_delete);
            ((Button) view.findViewById(R.id.btn_comment_product)).setText(R.string.product_comment_lookup);

            ((Button) view.findViewById(R.id.btn_comment_product)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ProductCommentCustomerActivity.start(getActivity(), countMeta, productExtMeta.getProductReviewMeta(), orderId, OrderProductCommentListActivity.ProductCommentCustomer);


                }
            });

        }

        // 图片尺寸
        int needWidth = (int) (50 * ((ZhiyueApplication) getApplication())
                .getDisplayMetrics().density);

        // needWidth is 50 dp in pixels, for example 50 × density 2.0 = 100 px, and is used for
        // both width and height. A blank image field shows the placeholder view; otherwise the
        // first entry of the images array is loaded.
        if (StringUtils.isBlank(productExtMeta.getOrderProductCountMeta()
                .getImage())) {
            view.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
        } else {
            imageId = countMeta.getImages()[0];
            initImageView(
                    (ImageView) view.findViewById(R.id.img_order_commodity_item),
                    imageId, needWidth, needWidth);
        }

        // Full width and content height, with zero margins, so rows stack flush in the vertical
        // list.
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(layParams);
        ((LinearLayout) findViewById(R.id.valuation_list)).addView(view);
    }

    /**
     * 初始化图片
     *
     * @param imageView
     * @param imageId
     * @param needWidth
     */
    private void initImageView(ImageView imageView, String imageId,
                               int needWidth, int needHeight) {
        // A blank id leaves the image view as inflated.
        if (StringUtils.isBlank(imageId)) {
            return;
        }
        // The URL asks for an image at the requested pixel size.
        String url = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
        // A new scoped fetcher is created for every image request.
        ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication())
                .createScopedImageFetcher();
        // The completion callback is empty, so nothing is done here when the bitmap arrives.
        imageFetcher.loadImageByUrl(url, imageView,
                new ImageWorker.ImageQuery.Callback() {

                    @Override
                    public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the view with id img_order_commodity to recycleImageViewChilds, after the
        // superclass teardown.
        View view = findViewById(R.id.img_order_commodity);
        ImageWorker.recycleImageViewChilds(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the review screen triggers a reload; any other request or result
        // is ignored.
        if (requestCode == ProductCommentCustomer && resultCode == Activity.RESULT_OK) {
            resetComment();
            Intent resultIntent = buildResultIntent();
            // The result is RESULT_OK with the order id, so the caller learns that a review
            // changed once this screen finishes.
            setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    private void resetComment() {
        // Same fetch as in onCreate; initData clears the list before rebuilding it, so repeated
        // reloads do not duplicate rows.
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getReviews(orderId, true, null, false, new GetReviewsCallback());
    }

    /**
     * get新的Intent
     *
     * @return
     */
    public Intent buildResultIntent() {
        // Only the order id is returned.
        Intent intent = new Intent();
        intent.putExtra(OrderId, orderId);
        return intent;
    }


    class GetReviewsCallback implements OrderAsyncTask.ProductReviewListCallback {

        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        public void handle(Exception e, ProductReviewMetas result, int newCount, boolean hasMore) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            // On failure the existing rows stay as they are. The notice appends the exception
            // message, or nothing when the exception is null but the result is null.
            if (e == null && result != null) {
                initData(result);
            } else {
                Notice.notice(getActivity(), getString(R.string.product_comment_error) + ":" + (e != null ? e.getMessage() : ""));
            }
        }
    }


}
