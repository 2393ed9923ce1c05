/*
 * Fills a product detail screen that belongs to the given activity. It shows the name,
 * description, current and struck-through regular price, sales and rating figures, the shop
 * summary, the visible reviews and a column of square product images. The constructor hands the
 * header and scroll view to a `ProductScrollController`, and reads the screen width once as the
 * side length of every product image. `initView` can be called again. Texts and reviews are
 * rebuilt on every call, but images are rebuilt only when `reload` is set or none exist yet.
 * `onDetroy` recycles the bitmaps held by those image views.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.List;

public class ProductDetailView {
    final String productId;
    final Activity activity;
    final ZhiyueScopedImageFetcher imageFetcher;
    final ProductScrollController scrollController;
    final LinearLayout images;
    final int width;

    public ProductDetailView(String productId, Activity activity, ZhiyueScopedImageFetcher imageFetcher) {
        this.productId = productId;
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
        // `mutate()` gives the header and its bottom line their own drawable state. Later changes
        // to these backgrounds then do not alter other views that share the same drawable
        // resource.
        header.getBackground().mutate();
        header.findViewById(R.id.header_line).getBackground().mutate();
        scrollController = new ProductScrollController(header,
                (VerticalScrollView) activity.findViewById(R.id.scroll_product));
        images = (LinearLayout) activity.findViewById(R.id.lay_product_images);
        // The width is in pixels. `addImage` and the remote loads use it for both sides, so every
        // product image is a `width` × `width` square.
        width = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
    }

    public void initView(String name, String desc, String price, String regularPrice, String sales, String rate,
                         String shopImageId, String shopName, String shopSales, String shopRate, int reviewCount,
                         List<ProductReviewMeta> reviews, List<ImageInfo> imageInfos, List<ImageDraftImpl> imageDrafts,
                         boolean reload, boolean preview) {
        ((TextView) activity.findViewById(R.id.header_title)).setText(name);
        text(R.id.text_product_name, name);
        text(R.id.text_product_desc, desc);
        text(R.id.text_product_price, activity.getString(R.string.order_shop_amount, price));
        TextView regular = text(R.id.text_product_regular_price, activity.getString(R.string.order_shop_amount, regularPrice));
        // The regular price is always struck through. It is hidden when it equals `price` as a
        // string, so price "9.90" with regular "12.00" shows both, while equal strings show only
        // one.
        regular.setPaintFlags(regular.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        regular.setVisibility(StringUtils.equals(price, regularPrice) ? View.GONE : View.VISIBLE);
        text(R.id.text_product_sales, activity.getString(R.string.product_sales_volume, sales));
        text(R.id.text_product_rate, activity.getString(R.string.product_rate, rate));
        text(R.id.text_shop_name, shopName);
        text(R.id.text_shop_sales, activity.getString(R.string.product_sales_volume, shopSales));
        text(R.id.text_shop_rate, activity.getString(R.string.product_rate, shopRate));
        // The shop logo is fetched at 100×100 and cropped by `ImageResizer`. A null bitmap leaves
        // whatever the view already showed.
        if (StringUtils.isNotBlank(shopImageId)) {
            imageFetcher.loadImage(shopImageId, 100, 100, (ImageView) activity.findViewById(R.id.image_shop),
                    new ImageWorker.ImageQuery.Callback() {
                        @Override
                        public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                            if (bitmap != null) {
                                query.imageView.setImageBitmap(ImageResizer.getCroppedBitmap(bitmap));
                            }
                        }
                    });
        }
        text(R.id.text_review_count, activity.getString(R.string.product_review_count, reviewCount));
        LinearLayout lay = (LinearLayout) activity.findViewById(R.id.lay_reviews);
        // The review rows are cleared on each call and rebuilt. Only reviews whose status is the
        // string "0" get a row, so the `reviewCount` shown above can exceed the number of rows.
        lay.removeAllViews();
        if (reviews != null) {
            for (ProductReviewMeta review : reviews) {
                if ("0".equals(review.getStatus())) {
                    TextView view = new TextView(activity);
                    view.setText(activity.getString(R.string.product_review_item, review.getScore(), review.getText()));
                    lay.addView(view);
                }
            }
        }
        // In preview mode the buy button is disabled, so the same layout can show a product
        // without allowing a purchase.
        activity.findViewById(R.id.btn_buy).setEnabled(!preview);
        // Skipping the rebuild when images already exist and `reload` is false avoids refetching
        // every image on a refresh. Image infos are added before drafts, so that is their display
        // order.
        if (reload || images.getChildCount() == 0) {
            images.removeAllViews();
            if (imageInfos != null) {
                for (ImageInfo info : imageInfos) {
                    imageFetcher.loadImage(info.getImageId(), width, width, addImage(), null);
                }
            }
            if (imageDrafts != null) {
                for (ImageDraftImpl draft : imageDrafts) {
                    // Local drafts are loaded by file path as a URL with no size. Remote drafts
                    // treat the path as an image id and load it at `width` × `width`.
                    if (draft.isLocal()) {
                        imageFetcher.loadImageByUrl(draft.getPath(), addImage(), null);
                    } else {
                        imageFetcher.loadImage(draft.getPath(), width, width, addImage(), null);
                    }
                }
            }
        }
    }

    /**
     * Appends a new square view at the end of the image column and returns it as the fetch target.
     * The order of calls therefore fixes the on-screen order.
     */
    ImageView addImage() {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        images.addView(view, new LinearLayout.LayoutParams(width, width));
        return view;
    }

    /**
     * Returns the view so callers can style it further, as the regular price does with the
     * strike-through flag.
     */
    TextView text(int id, String value) {
        TextView view = (TextView) activity.findViewById(id);
        view.setText(value);
        return view;
    }

    public void setShopInfoListener(View.OnClickListener listener) {
        activity.findViewById(R.id.lay_shop_info).setOnClickListener(listener);
    }

    public void setBuyButtonListener(View.OnClickListener listener) {
        activity.findViewById(R.id.btn_buy).setOnClickListener(listener);
    }

    /**
     * Must be called when the owning screen is destroyed. It recycles the bitmaps of the product
     * image views only, not the shop logo.
     */
    public void onDetroy() {
        ImageWorker.recycleImageViewChilds(images);
    }
}
