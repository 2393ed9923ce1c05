/*
 * An Android screen for creating or editing one shop product: its name, description, sale price,
 * original price, stock and images. The start overloads pack identifiers, shop display data and,
 * for editing, the current field values into intent extras, which onCreate reads before building
 * the views. A blank orderProductId means create mode, and a non-blank one prefills the fields and
 * shows pin and unpin buttons. Picked or captured images come back through onActivityResult, and
 * ImageCropController then sends each non-square local image to a crop screen one at a time.
 * Confirm validates the fields and submits through OrderAsyncTask, and a successful submit or pin
 * change makes finish return RESULT_OK with the product id.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductDetailEditActivity extends FrameActivity {

    /**
     * Keys for the saved-instance Bundle, used by onSaveInstanceState and read back in onCreate.
     */
    private static final String ImageControllerTag = "ImageControllerTag";
    private static final String ImageCropControllerTag = "ImageCropControllerTag";
    private static final String CropList = "CropList";
    private static final String Updated = "Updated";

    /**
     * Paths of crop files this screen wrote into the app image directory. clearCropedImage deletes
     * them after a successful submit, and they are kept across recreation under CropList.
     */
    private ArrayList<String> cropedImages;

    /**
     * Limits passed to ViewUtils.addTextCountUpdater and shown as the second number in the
     * character-count hints.
     */
    static final int product_Name_Max_Length = 30; // 商品名最大长度
    static final int product_Desc_Max_Length = 150; //商品描述最大长度

    /**
     * Owns the image list shown in post_img_holder. That list is what the modified check, preview,
     * crop walk and submit all read.
     */
    DraftImageController imageController;
    AutoHideSoftInputEditView textProductName;
    AutoHideSoftInputEditView textProductDesc;
    AutoHideSoftInputEditView textProductPrice;
    AutoHideSoftInputEditView textProductOriginalPrice;
    AutoHideSoftInputEditView textProductStock;

    /**
     * Blank means create mode. Non-blank switches on prefill, the pin buttons and comparison
     * against the extras, and the value is sent back in the result intent.
     */
    String orderProductId;
    String itemId;
    String shopImageId;
    String shopName;
    String shopSalesVolume;
    String shopScore;
    TextView textProductNameFixedHint;
    TextView textProductDescFixedHint;

    /**
     * Holds progress through a crop sequence across crop-activity round trips. It is rebuilt after
     * each pick or capture result and restored from saved state.
     */
    ImageCropController imageCropController;
    /**
     * Set to true after a successful submit, pin or unpin; finish uses it to choose RESULT_OK over
     * RESULT_CANCELED.
     */
    boolean updated = false;

    /**
     * TAKE_PICTURE_FLAG and PEEK_PICTURE_FLAG are handed to DraftImageController, so camera and
     * gallery results return here with those codes. REQUEST_CODE_CROP_IMAGE comes back from
     * ImageCrop.
     */
    static final int REQUEST_PREVIEW = 0;
    static final int REQUEST_CODE_CROP_IMAGE = 4;
    static final int PEEK_PICTURE_FLAG = 2;
    static final int TAKE_PICTURE_FLAG = 1;

    /**
     * Intent extra keys. OrderProductImageId carries image ids joined with ';' and OrderProductTop
     * carries the pinned state.
     */
    static final String OrderProductId = "orderProductId";
    static final String OrderProductItemId = "orderProductItemId";
    static final String OrderProductImageId = "orderProductImageId";
    static final String ShopImageId = "shopImageId";
    static final String ShopName = "shopName";
    static final String ShopSalesVolume = "shopSalesVolume";
    static final String ShopScore = "shopScore";
    static final String OrderProductTitle = "orderProductTitle";
    static final String OrderProductDesc = "orderProductDesc";
    static final String OrderProductPrice = "orderProductPrice";
    static final String OrderProductRegularPrice = "orderProductRegularPrice";
    static final String OrderProductStock = "orderProductStock";
    static final String OrderProductTop = "OrderProductTop";

    /**
     * For create
     */
    public static void start(Activity context, String orderProductId,  String itemId, String shopImageId,
                             String shopName, String shopSalesVolume, String shopScore,
                             int requestCode) {
        // Only identifiers and shop display data are passed, so no product field values reach the
        // screen through this overload.
        Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
        intent.putExtra(OrderProductId, orderProductId);
        intent.putExtra(OrderProductItemId, itemId);
        intent.putExtra(ShopImageId, shopImageId);
        intent.putExtra(ShopName, shopName);
        intent.putExtra(ShopSalesVolume, shopSalesVolume);
        intent.putExtra(ShopScore, shopScore);

        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity context, String orderProductId, String itemId, String shopImageId,
                             String shopName, String shopSalesVolume, String shopScore,
                             List<ImageInfo> images,
                             String orderProductTitle,
                             String orderProductDesc,
                             String orderProductPrice,
                             String orderProductRegularPrice,
                             String orderProductStock,
                             boolean top,
                             int requestCode) {
        Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
        intent.putExtra(OrderProductId, orderProductId);
        intent.putExtra(OrderProductItemId, itemId);
        intent.putExtra(ShopImageId, shopImageId);
        intent.putExtra(ShopName, shopName);
        intent.putExtra(ShopSalesVolume, shopSalesVolume);
        intent.putExtra(ShopScore, shopScore);
        // Every non-null image adds its id followed by ';', so ids a and b give "a;b;" and a null
        // or empty list gives "". setImages splits this string back apart, and
        // checkProductModified rebuilds the same format from draft paths to compare.
        String imgIds = "";
        if (images != null) {
            for (ImageInfo img : images) {
                if (img != null) {
                    imgIds += img.getImageId();
                    imgIds += ";";
                }
            }
        }
        intent.putExtra(OrderProductImageId, imgIds);
        intent.putExtra(OrderProductTitle, orderProductTitle);
        intent.putExtra(OrderProductDesc, orderProductDesc);
        intent.putExtra(OrderProductPrice, orderProductPrice);
        intent.putExtra(OrderProductRegularPrice, orderProductRegularPrice);
        intent.putExtra(OrderProductStock, orderProductStock);
        // Decides whether the pin or the unpin button is visible when the screen opens.
        intent.putExtra(OrderProductTop, top);
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * Sends the header back button through the same unsaved-changes check as the hardware back
     * key.
     */
    public void btnActionHeaderLeft(View v) {
        checkAndConfirmFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down event is consumed so the default back handling cannot close the screen
        // without the confirm step.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            checkAndConfirmFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * When there are changes, a confirm dialog opens and only its OK callback calls finish. With
     * no changes the screen closes at once.
     */
    private void checkAndConfirmFinish() {
        if (checkProductModified()) {
            CuttDialog.createConfirmDialog(
                    getActivity(),
                    getLayoutInflater(),
                    getString(R.string.order_confirm_cancel),
                    "",
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    new CuttDialog.ConfirmCallback() {
                        public void onClick(View v) {
                            finish();
                        }
                    },
                    null);
        } else {
            finish();
        }

    }

    /**
     * In edit mode the draft paths are joined as "path;" each and must equal the original id extra
     * exactly, and every text field must match its extra, for the screen to count as unchanged. In
     * create mode any image or any non-blank field counts as a change.
     */
    private boolean checkProductModified() {
        if (StringUtils.isNotBlank(orderProductId)) {
            String images = "";
            for (ImageDraftImpl image : imageController.getImageInfos())
                images += image.getPath() + ";";
            return !images.equals(getIntent().getStringExtra(OrderProductImageId))
                    || changed(textProductName, OrderProductTitle) || changed(textProductDesc, OrderProductDesc)
                    || changed(textProductOriginalPrice, OrderProductRegularPrice)
                    || changed(textProductPrice, OrderProductPrice) || changed(textProductStock, OrderProductStock);
        }
        return !imageController.isEmpty()
                || StringUtils.isNotBlank(textProductName.getText().toString())
                || StringUtils.isNotBlank(textProductDesc.getText().toString())
                || StringUtils.isNotBlank(textProductOriginalPrice.getText().toString())
                || StringUtils.isNotBlank(textProductPrice.getText().toString())
                || StringUtils.isNotBlank(textProductStock.getText().toString());
    }

    /**
     * A missing extra is treated as "", so an empty field with no extra counts as unchanged.
     */
    private boolean changed(EditText text, String extra) {
        String value = getIntent().getStringExtra(extra);
        return !text.getText().toString().equals(value == null ? "" : value);
    }


    /**
     * Every close goes through here, including the confirm dialog and a successful submit. The
     * intent with orderProductId is attached only on RESULT_OK; the canceled result carries no
     * data.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("orderProductId", orderProductId);

        if (updated) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.finish();
    }

    /**
     * The image drafts and the crop context are saved as JSON so a crop in progress can resume
     * after recreation. Any exception inside the try is swallowed, and a failure on the first
     * write also skips the second.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            String imageControllerTag = JsonWriter.writeValue(imageController.getImageInfos());
            outState.putString(ImageControllerTag, imageControllerTag);

            String imageCropControllerTag = JsonWriter.writeValue(imageCropController.context);
            outState.putString(ImageCropControllerTag, imageCropControllerTag);

        } catch (Exception e) {
        }
        // Saved outside the try so the crop list and the updated flag survive a JSON failure.
        outState.putStringArrayList(CropList, cropedImages);
        outState.putBoolean(Updated, updated);
        super.onSaveInstanceState(outState);
    }

    /**
     * A successful gallery pick clears the current images before the controller takes the result,
     * so the pick replaces the set. After any pick or capture result a fresh crop walk starts at
     * index 0 over all current drafts. Crop results are handed to the live controller, and the
     * null check covers a controller that was never built or failed to restore.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == PEEK_PICTURE_FLAG) || (requestCode == TAKE_PICTURE_FLAG)) {
            if ((requestCode == PEEK_PICTURE_FLAG) && (resultCode == RESULT_OK)) {
                imageController.clearImages(false);
            }
            imageController.onActivityResult(requestCode, resultCode, data);
            imageCropController = new ImageCropController(imageController.getImageInfos(), null);
            imageCropController.goOn();
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            if (imageCropController != null) {
                imageCropController.onCroped(data);
            }
        }
    }

    /**
     * Clears the controller's images, then deletes each recorded path that contains the "crop-"
     * marker goOn puts in crop file names. Deletion errors are ignored, so one failed file does
     * not stop the rest.
     */
    private void clearCropedImage() {
        imageController.clearImages(false);
        for (String croped : cropedImages) {
            if ((croped != null) && croped.contains("crop-")) {
                try {
                    FileUtils.deleteFile(new File(croped));
                } catch (Exception ex) {
                }
            }
        }
    }

    // 图片裁剪
    class ImageCropController {
        /**
         * Works on its own copy of the drafts and publishes it back only when the walk ends. The
         * context holds the index, current image, crop file name and canceled flags, and it is
         * what onSaveInstanceState serializes.
         */
        List<ImageDraftImpl> imageDraftList = new ArrayList<ImageDraftImpl>();
        ImageCropContext context;

        /**
         * A new context starts at index 0 with one zeroed canceled flag per draft. A restored
         * context that lacks the flag array gets one sized the same way.
         */
        ImageCropController(List<ImageDraftImpl> imageDrafts, ImageCropContext context) {
            if (imageDrafts != null) {
                imageDraftList.addAll(imageDrafts);
            }
            this.context = context;
            if(this.context == null) {
                this.context = new ImageCropContext();
                this.context.setIndex(0);
                int[] cancelList = new int[imageDraftList.size()];
                this.context.setCanceledList(cancelList);
            } 
            if(this.context.getCanceledList() == null)
            {
            	int[] cancelList = new int[imageDraftList.size()];
                this.context.setCanceledList(cancelList);
            }
        }

        /**
         * Remote images and local images whose width equals their height are marked not canceled
         * and skipped. The first non-square local image launches the crop screen and returns here;
         * onCroped calls back in to resume at the next index.
         */
        void goOn() {
            // 寻找没有裁剪的图片
            while (context.getIndex() < imageDraftList.size()) {
                context.setCurImage(imageDraftList.get(context.getIndex()));
                if (!context.getCurImage().isLocal()) {
                    context.setCanceledList(context.getIndex(), 0);
                    context.setIndex(context.getIndex() + 1);
                    continue;
                }

                // 检测avatar是否正好为正方形
                BitmapFactory.Options opts = ImageResizer.decodeBitmapSizeFromFile(context.getCurImage().getPath());
                int width = opts.outWidth, height = opts.outHeight;
                if (width == height) {
                    context.setCanceledList(context.getIndex(), 0);
                    context.setIndex(context.getIndex() + 1);
                    continue;
                }

                // 启动裁剪
                int need = Math.min(Math.min(height, width), 1080);
                File dir = ((ZhiyueApplication) getApplication()).getSystemManager().getAppImageDir();
                // The file name starts with "crop-" followed by the current millisecond time, and
                // that marker is what clearCropedImage checks before deleting.
                context.setCropedFileName(dir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis());
                // Shows the 1-based position of the image being cropped.
                notice(String.format(getString(R.string.msg_crop_images), context.getIndex() + 1));
                ImageCrop.cropImageUri(getActivity(),
                        Uri.fromFile(new File(context.getCurImage().getPath())),
                        Uri.fromFile(new File(context.getCropedFileName())),
                        need, need, REQUEST_CODE_CROP_IMAGE);

                return;
            }

            // 删除列表中取消裁剪的项目
            int count = Math.min(imageDraftList.size(), context.getCanceledList().length);
            for (int i = count - 1; i >= 0; --i) {
                if (context.getCanceledList()[i] == 1) {
                	context.getCanceledList()[i] = 0;
                    imageDraftList.remove(i);
                }
            }

            // 处理裁剪完毕
            imageController.resetImageInfos(imageDraftList);
            context = null;

            // 焦点移到占位输入框
            ((EditText) findViewById(R.id.et_none)).requestFocus();
        }

        /**
         * Non-null data means the crop finished. The working entry is replaced by a local draft at
         * the crop file, and the controller's own entry is repointed in place only if it still
         * holds the original path; only then is the file recorded for deletion. Null data marks
         * the image canceled so goOn removes it. Either way the index advances and the walk
         * continues.
         */
        void onCroped(Intent data) {
            if (data != null) {
                ImageDraftImpl imageDraft = new ImageDraftImpl(context.getCropedFileName(), true);
                imageDraftList.set(context.getIndex(), imageDraft);

                List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
                if (imageDrafts.get(context.getIndex()).getPath().equals(context.getCurImage().getPath())) {
                    imageDrafts.get(context.getIndex()).setPath(context.getCropedFileName());
                    cropedImages.add(context.getCropedFileName());
                }
                context.setCanceledList(context.getIndex(), 0);
                context.setIndex(context.getIndex() + 1);
            } else {
            	context.setCanceledList(context.getIndex(), 1);
            	context.setIndex(context.getIndex() + 1);
            }

            goOn();
        }
    }

    /**
     * The extras must be read before initActivityView, because view setup and button handlers use
     * orderProductId and itemId. On recreation the saved drafts replace whatever initActivityView
     * loaded, and the crop controller is rebuilt with its saved context so a crop that returns
     * after recreation continues the same walk.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product_detail_edit);
        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        this.orderProductId = getIntent().getStringExtra(OrderProductId);
        this.itemId = getIntent().getStringExtra(OrderProductItemId);
        this.shopImageId = getIntent().getStringExtra(ShopImageId);
        this.shopName = getIntent().getStringExtra(ShopName);
        this.shopSalesVolume = getIntent().getStringExtra(ShopSalesVolume);
        this.shopScore = getIntent().getStringExtra(ShopScore);
        initActivityView();

        cropedImages = new ArrayList<String>();
        if (savedInstanceState != null) {
            cropedImages = savedInstanceState.getStringArrayList(CropList);
            updated = savedInstanceState.getBoolean(Updated);

            String imageControllerTag = savedInstanceState.getString(ImageControllerTag);
            try {
                List<ImageDraftImpl> draft = JsonParser.getArrayEx(imageControllerTag, ImageDraftImpl.class);
                if (draft != null) {
                    imageController.resetImageInfos(draft);
                }
            } catch (Exception e) {
            }

            String imageCropControllerTag = savedInstanceState.getString(ImageCropControllerTag);
            try {
                ImageCropContext context = JsonParser.getValueEx(imageCropControllerTag, ImageCropContext.class);
                imageCropController = new ImageCropController(imageController.getImageInfos(), context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hands the image holder to ImageWorker.recycleImageViewChilds when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        View v = findViewById(R.id.post_img_holder);
        ImageWorker.recycleImageViewChilds(v);
    }

    /**
     * A touch-down on the body hides the soft keyboard. Returning false leaves the touch for other
     * handlers.
     */
    private void initActivityView() {
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });

        textProductNameFixedHint = (TextView) findViewById(R.id.text_order_product_name_fixed_hint);
        textProductDescFixedHint = (TextView) findViewById(R.id.text_order_product_desc_fixed_hint);

        // 商品名
        textProductName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_name);
        // The counter hint is updated as the user types, against the 30-character name limit; the
        // description uses 150.
        ViewUtils.addTextCountUpdater(textProductName, textProductNameFixedHint,product_Name_Max_Length, getActivity());
        //商品描述
        textProductDesc = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_desc);
        ViewUtils.addTextCountUpdater(textProductDesc, textProductDescFixedHint,product_Desc_Max_Length, getActivity());
        //键盘回车事件
        textProductDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        //商品价格
        textProductPrice = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_price);
        //商品原价
        textProductOriginalPrice = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_original_price);
        //商品库存
        textProductStock = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_stock);
        // The controller gets the take and pick request codes that onActivityResult routes back to
        // it. Its callback rewrites text_image_hint with the existing count and the per-selection
        // maximum.
        imageController = new DraftImageController(this, ((ZhiyueApplication) getApplication())
                .getSystemManager(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), (LinearLayout) findViewById(R.id.post_img_holder),
                findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false, 8,
                new ImageUploadControllerBase.ImageChangeCallback() {

                    @Override
                    public void onNewCount(int maxPerSel, int existCount) {
                        ((TextView) findViewById(R.id.text_image_hint)).setText(String.format(
                                getString(R.string.image_count_hint), existCount, maxPerSel));
                    }
                });
        // Must run after the image controller exists, because setImages adds remote images to it.
        initViewData();
        initActivityBtn();
        // In create mode both pin buttons are hidden. In edit mode the title changes and pin and
        // unpin are wired up.
        if (StringUtils.isBlank(orderProductId)) {
            findViewById(R.id.btn_top).setVisibility(View.GONE);
            findViewById(R.id.btn_untop).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_product_edit);
            findViewById(R.id.btn_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pins the product. Success requires no error, a non-null meta and code 0; it
                    // then swaps the buttons and sets updated, so the caller gets RESULT_OK even
                    // without saving. Failure shows action_fail followed by whichever of the error
                    // and meta messages exist.
                    new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).productPin(itemId, orderProductId, true, new GenericAsyncTask.Callback<ActionMessage>() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception error, ActionMessage meta, int status) {
                            findViewById(R.id.header_progress).setVisibility(View.GONE);
                            if (error == null && meta != null && meta.getCode() == 0) {
                                notice(R.string.top_success);
                                findViewById(R.id.btn_top).setVisibility(View.GONE);
                                findViewById(R.id.btn_untop).setVisibility(View.VISIBLE);
                                updated = true;
                            } else {
                                notice(getString(R.string.action_fail) + (error != null ? error.getMessage() : "") + (meta != null ? meta.getMessage() : ""));
                            }

                        }
                    });

                }
            });
            findViewById(R.id.btn_untop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the pin handler with false: success shows btn_top again and also
                    // sets updated.
                    new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).productPin(itemId, orderProductId, false, new GenericAsyncTask.Callback<ActionMessage>() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception error, ActionMessage meta, int status) {
                            findViewById(R.id.header_progress).setVisibility(View.GONE);
                            if (error == null && meta != null && meta.getCode() == 0) {
                                notice(R.string.untop_success);
                                findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_untop).setVisibility(View.GONE);
                                updated = true;
                            } else {
                                notice(getString(R.string.action_fail) + (error != null ? error.getMessage() : "") + (meta != null ? meta.getMessage() : ""));
                            }

                        }
                    });
                }
            });
            // The initial pin or unpin state comes from the OrderProductTop extra, which defaults
            // to not pinned.
            if (getIntent().getBooleanExtra(OrderProductTop, false)) {
                findViewById(R.id.btn_top).setVisibility(View.GONE);
                findViewById(R.id.btn_untop).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_untop).setVisibility(View.GONE);
            }
        }
    }

    /**
     * In edit mode the fields are prefilled from the extras first, so the count hints that follow
     * reflect the prefilled lengths.
     */
    private void initViewData() {
        if (StringUtils.isNotBlank(orderProductId)) {
            setTextData(getIntent().getStringExtra(OrderProductTitle),
                    getIntent().getStringExtra(OrderProductDesc),
                    getIntent().getStringExtra(OrderProductImageId),
                    getIntent().getStringExtra(OrderProductPrice),
                    getIntent().getStringExtra(OrderProductRegularPrice),
                    getIntent().getStringExtra(OrderProductStock));
        }

        textProductNameFixedHint.setText(String.format(getString(R.string.text_char_count_hint),
                textProductName.getText().toString().length(), product_Name_Max_Length));
        textProductDescFixedHint.setText(String.format(getString(R.string.text_char_count_hint),
                textProductDesc.getText().toString().length(), product_Desc_Max_Length));
    }

    /**
     * A null description or stock becomes "". Title and prices are set as given.
     */
    private void setTextData(String orderProductTitle,
                             String desc,
                             String imageId,
                             String price,
                             String regularPrice,
                             String stock) {
        textProductName.setText(orderProductTitle);
        textProductPrice.setText(price);
        textProductOriginalPrice.setText(regularPrice);
        textProductDesc.setText(desc == null ? "" : desc);
        textProductStock.setText(stock == null ? "" : stock);
        setImages(imageId);
    }

    /**
     * String.split drops trailing empty segments, so "a;b;" gives the two ids a and b, each added
     * as a remote image.
     */
    private void setImages(final String images) {
        String[] array = images.split(";");
        for (int i = 0; i < array.length; ++i) {
            imageController.addRemoteImage(array[i]);
        }
    }

    /**
     * Preview and confirm both derive prices the same way: the sale price falls back to the
     * original price when blank. For example, original 100 with an empty sale price sends 100 for
     * both.
     */
    private void initActivityBtn() {

        Button previewBtn = (Button) findViewById(R.id.btn_preview);
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview gets null as its first argument, the current field values and
                // drafts, and the shop display data.
                List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
                if (checkIsProductInfoValid()) {
                    double originalPrice = Double.valueOf(textProductOriginalPrice.getText().toString());
                    double price = originalPrice;
                    if (StringUtils.isNotBlank(textProductPrice.getText().toString())) {
                        price = Double.valueOf(textProductPrice.getText().toString());
                    }
                    OrderProductDetailPreviewActivity.start(getActivity(),
                            null,
                            textProductName.getText().toString(),
                            textProductDesc.getText().toString(),
                            price,
                            originalPrice,
                            shopImageId, shopName, shopSalesVolume, shopScore,
                            imageDrafts,
                            REQUEST_PREVIEW);
                }
            }
        });

        Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one image is required before validation runs, and focus moves to the
                // add-image button.
                List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
                if (imageDrafts.size() == 0) {
                    notice(R.string.order_product_img_necessary);
                    ImageView addImage = (ImageView) findViewById(R.id.btn_add_img);
                    addImage.requestFocus();
                    return;
                }
                if (checkIsProductInfoValid()) {
                    // These parses cannot fail here, because checkIsProductInfoValid already
                    // parsed the same text and range-checked it.
                    double originalPrice = Double.valueOf(textProductOriginalPrice.getText().toString());
                    double price = originalPrice;
                    if (StringUtils.isNotBlank(textProductPrice.getText().toString())) {
                        price = Double.valueOf(textProductPrice.getText().toString());
                    }
                    submit(orderProductId, itemId,
                            imageController.getImageInfos(),
                            textProductName.getText().toString(),
                            textProductDesc.getText().toString(),
                            price,
                            originalPrice,
                            Integer.valueOf(textProductStock.getText().toString()));
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: name present, original price
     * present and within 0 to 9999999, optional sale price within the same range and strictly
     * below the original, then stock present as an integer within 0 to 9999. For example, original
     * 100 rejects sale 100 and accepts 99.9. Parse failures show a notice but do not move focus.
     */
    private boolean checkIsProductInfoValid() {
        if (StringUtils.isBlank(textProductName.getText().toString())) {
            notice(R.string.order_product_name_necessary);
            textProductName.setFocusable(true);
            textProductName.requestFocus();
            return false;
        }
        if (StringUtils.isBlank(textProductOriginalPrice.getText().toString())) {
            notice(R.string.order_product_price_necessary);
            textProductOriginalPrice.setFocusable(true);
            textProductOriginalPrice.requestFocus();
            return false;
        }
        try {
            double ori = Double.valueOf(textProductOriginalPrice.getText().toString());
            if (ori < 0 || ori > 9999999) {
                notice(R.string.order_product_price_invalid);
                textProductOriginalPrice.setFocusable(true);
                textProductOriginalPrice.requestFocus();
                return false;
            }
        } catch (Exception e) {
            notice(R.string.order_product_price_invalid);
            return false;
        }
        double price;
        if (StringUtils.isNotBlank(textProductPrice.getText().toString())) {
            try {
                price = Double.valueOf(textProductPrice.getText().toString());
                if (price < 0 || price > 9999999) {
                    notice(R.string.order_product_price_invalid);
                    textProductPrice.setFocusable(true);
                    textProductPrice.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                notice(R.string.order_product_price_invalid);
                return false;
            }
            // A sale price equal to or above the original fails, and this check does not move
            // focus.
            double ori = Double.valueOf(textProductOriginalPrice.getText().toString());
            if (ori <= price) {
                notice(R.string.order_product_original_price_larger);
                return false;
            }
        }
        if (StringUtils.isBlank(textProductStock.getText().toString())) {
            notice(R.string.order_product_stock_necessary);
            textProductStock.setFocusable(true);
            textProductStock.requestFocus();
            return false;
        }
        try {
            int stock = Integer.valueOf(textProductStock.getText().toString());
            if (stock < 0 || stock > 9999) {
                notice(R.string.order_product_stock_invalid);
                textProductStock.setFocusable(true);
                textProductStock.requestFocus();
                return false;
            }
        } catch (Exception e) {
            notice(R.string.order_product_stock_invalid);
            return false;
        }
        return true;
    }

    /**
     * Create and edit share createProduct; the blank or non-blank orderProductId passed in tells
     * the two apart.
     */
    private void submit(String orderProductId, String itemId,
                        List<ImageDraftImpl> imageDrafts,
                        String productName,
                        String productDesc,
                        double price,
                        double originalPrice,
                        int stock) {
        new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).createProduct(
                orderProductId, itemId,
                imageDrafts,
                productName, productDesc, price, originalPrice, stock,
                new UpdateProductCallback());
    }

    //更新商品回调
    class UpdateProductCallback implements OrderAsyncTask.OrderProductCallback {

        /**
         * Disabling confirm while the request runs blocks a second submit. On error, handle shows
         * the exception and re-enables the button. On success it deletes crop files, sets updated
         * and finishes with RESULT_OK.
         */
        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_confirm)).setEnabled(false);
        }

        @Override
        public void handle(Exception error, OrderProductMeta meta) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);

            if (error != null) {
                Notice.noticeException(getActivity(), error);
                ((Button) findViewById(R.id.btn_confirm)).setEnabled(true);
                return;
            }
            notice(R.string.action_success);
            // Runs only after the server accepted the product, so the crop files stay in place
            // while a retry is still possible.
            clearCropedImage();
            updated = true;
            finish();
        }
    }

}
