/*
 * Shows one product's detail page and lets the user start buying it. onCreate reads the product id
 * and the fromShop flag, hides the detail area and calls loadMeta, which fetches the product
 * together with its shop. On success, initViewData fills a ProductDetailView and wires the shop,
 * buy and pull-to-refresh listeners. The buy button opens OrderProductDetailPlaceDialog. A
 * placed-order result closes this screen, and a login result opens the place-confirm screen with
 * the count view kept from the dialog.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.TreeMap;

public class OrderProductDetailInfoActivity extends FrameActivity {
    NLPullRefreshView mRefreshableView;
    String productId;
    OrderAsyncTask orderAsyncTask;
    OrderProductMeta productMeta;
    OrderItemMeta orderItemMeta;
    Dialog loadingDialog;
    ProductDetailView productDetailView;
    /**
     * Set to true by pull-to-refresh and passed to initView. No shown code sets it back to false.
     */
    boolean reload = false;
    OrderProductDetailPlaceDialog dialog;
    static final String ProductId = "productId";
    static final String FromShop = "fromShop";

    /**
     * Has the value 0, distinct from REQUEST_PLACE (10), so onActivityResult can tell the two
     * requests apart.
     */
    static int REQUEST_LOGIN_FOR_CONFIRM = 0;
    static final int REQUEST_PLACE = 10;

    /**
     * Decides whether the shop button finishes this screen, to return to the shop, or opens the
     * shop preview.
     */
    boolean fromShop = false;
    DisplayMetrics displayMetrics;
    IncreaseDecreaseCountView countView;
    String itemId;
    /**
     * Starts at 0. The dialog's count callback updates it, and it is passed back into
     * createDialog, so reopening the dialog starts at the last chosen count.
     */
    int buyCount;

    ZhiyueScopedImageFetcher imageFetcher;

    public static void start(Activity activity, String productId, boolean fromShop) {
        Intent intent = buildIntent(activity, productId, fromShop);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    /**
     * Returns null for a blank product id, so callers of buildIntent get no intent in that case.
     */
    public static Intent buildIntent(Context context, String productId, boolean fromShop) {
        if (StringUtils.isBlank(productId)) {
            return null;
        } else {
            Intent intent = new Intent(context, OrderProductDetailInfoActivity.class);
            intent.putExtra(ProductId, productId);
            intent.putExtra(FromShop, fromShop);
            return intent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail_info);
        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        Intent intent = getIntent();
        productId = intent.getStringExtra(ProductId);
        fromShop = intent.getBooleanExtra(FromShop, false);
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();

        orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

        mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);

        // Both fields start as null, so a fresh create always hides the detail area and loads.
        if (productMeta == null || orderItemMeta == null) {
            findViewById(R.id.product_detail).setVisibility(View.GONE);
            loadMeta();
        }
    }

    private void showLoadingDialog(int resId) {
        loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getActivity().getLayoutInflater(), resId);
        loadingDialog.show();
    }

    private void loadMeta() {
        // Cleared before fetching, so initViewData's guard skips filling the view until new data
        // arrives.
        productMeta = null;
        orderItemMeta = null;
        orderAsyncTask.productInfo(productId, new GenericAsyncTask.Callback<OrderProductMeta>() {
            @Override
            public void onBegin() {
                showLoadingDialog(R.string.loading);
            }

            @Override
            public void handle(Exception e, OrderProductMeta result, int newCount) {
                // The null check covers the case where onBegin has not created the dialog.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // A product without a shop counts as a failure: the refresh spinner stops, the
                // detail area stays hidden, and the exception message, if any, is appended to the
                // notice.
                if (e != null || result == null || result.getShop() == null) {
                    mRefreshableView.finishRefresh();
                    findViewById(R.id.product_detail).setVisibility(View.GONE);
                    notice(getString(R.string.load_data_failed) + (e != null ? e.getMessage() : ""));
                    return;
                }

                productMeta = result;
                orderItemMeta = result.getShop();
                if (productMeta == null || orderItemMeta == null)
                    return;

                // The refresh spinner is stopped before the view is rebuilt and shown.
                mRefreshableView.finishRefresh();
                initActivityView();
                findViewById(R.id.product_detail).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // productDetailView exists only after a successful load.
        if (productDetailView != null)
            productDetailView.onDetroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed order from the place flow closes this detail screen.
        if (requestCode == REQUEST_PLACE && resultCode == Activity.RESULT_OK)
            finish();
        // On a login result, this relies on dialog having been created by a buy click. It uses the
        // count view stored by the dialog's close callback. The cart holds this single product,
        // keyed by its id.
        if (requestCode == REQUEST_LOGIN_FOR_CONFIRM && resultCode == Activity.RESULT_FIRST_USER) {
            dialog.dismiss();
            TreeMap<String, ShopCartItem> shopCartProductInfo = new TreeMap<String, ShopCartItem>();
            ShopCartItem item = new ShopCartItem(countView, productMeta);
            shopCartProductInfo.put(productMeta.getId(), item);

            // Passes the shop's item id, rev, title, owner name and pay flag, and expects
            // REQUEST_PLACE back.
            OrderProductPlaceConfirmActivity.startForResult(getActivity(), orderItemMeta.getItemId(), orderItemMeta.getRev(), orderItemMeta.getTitle(), orderItemMeta.getOwnerName(), orderItemMeta.canPay(), shopCartProductInfo, REQUEST_PLACE);
        }
    }

    public void onFinishClick(View v) {
        finish();
    }

    private void initActivityView() {
        initViewData();
    }

    private void initViewData() {
        // Created once and reused across refreshes. initView receives the reload flag to tell a
        // refresh from the first fill.
        if (productDetailView == null)
            productDetailView = new ProductDetailView(productId, getActivity(), imageFetcher);

        if (productMeta == null || orderItemMeta == null)
            return;

        // Numeric counts become strings by concatenation with "", for example a total of 12
        // becomes "12".
        productDetailView.initView(productMeta.getName(), productMeta.getDesc(),
                productMeta.getPrice(), productMeta.getRegularPrice(), "" + productMeta.getStat().getTotal(),
                productMeta.getStat().getRate(), orderItemMeta.getImageId(), orderItemMeta.getTitle(),
                "" + orderItemMeta.getSellStat().getSells(), orderItemMeta.getSellStat().getRate(),
                productMeta.getStat().getReviews(), productMeta.getReviews(), productMeta.getImages(),
                null, reload, false);

        // All listeners are set again on every successful load, replacing the earlier ones.
        productDetailView.setShopInfoListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fromShop)
                    OrderProductDetailInfoActivity.this.finish();
                else
                    OrderPreviewActivityFactory.start(getActivity(), orderItemMeta);
            }
        });
        productDetailView.setBuyButtonListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A stock of 0 or less shows a notice instead of the dialog.
                if (productMeta.getStock() > 0) {
                    dialog = new OrderProductDetailPlaceDialog(getActivity(), productMeta, orderItemMeta, REQUEST_PLACE);
                    dialog.createDialog(getActivity().getLayoutInflater(), imageFetcher, buyCount, new IncreaseDecreaseCountView.CountViewCallback() {

                        @Override
                        public void handle(int currentCount) {
                            buyCount = currentCount;
                        }
                    });
                    // The close callback keeps the dialog's count view, which the login result
                    // path later uses to build the cart item.
                    dialog.intitBtn(new OrderProductDetailPlaceDialog.CloseCallback() {

                        @Override
                        public void onClosed(IncreaseDecreaseCountView closedCountView) {
                            countView = closedCountView;
                        }
                    });
                } else {
                    notice(R.string.product_stock_not_enough);
                }
            }
        });
        mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {

            @Override
            public void onRefresh(NLPullRefreshView view) {
                // Marks the next initView call as a reload, then fetches again.
                reload = true;
                loadMeta();
            }
        });
    }
}
