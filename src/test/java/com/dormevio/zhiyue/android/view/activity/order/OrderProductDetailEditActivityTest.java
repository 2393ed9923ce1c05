/*
 * Robolectric tests of the product edit screen against the stub server. They cover creating a
 * product from gallery or camera photos, where non-square photos must be cropped, form checks, pin
 * and unpin, the back prompt, recreation, failed saves, the eight-photo limit and the preview.
 * Photos are real PNG temp files written with ImageIO. pick() and crop() answer the screen's
 * start-for-result requests by hand through receiveResult. saved() finds a saved product by its
 * server-side name.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubTestBase;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderProductDetailEditActivityTest extends StubTestBase {

    /**
     * Opens the screen with a null product id for shop s1 and returns it via next(); the form
     * starts empty.
     */
    OrderProductDetailEditActivity create() {
        OrderProductDetailEditActivity.start(host, null, "s1", "i-s1", "Lotus Bakery", "215", "4.5", 1);
        return next(host);
    }

    /**
     * Opens p3 with one remote image and its name, description, price 25.00, original price 30.00
     * and stock 12, so the form starts filled.
     */
    OrderProductDetailEditActivity editP3() {
        OrderProductDetailEditActivity.start(host, "p3", "s1", "i-s1", "Lotus Bakery", "215", "4.5",
                Arrays.asList(new ImageInfo("i-p3")), "Egg tart box", "Six egg tarts.", "25.00", "30.00", "12", false, 2);
        return next(host);
    }

    /**
     * Writes a black w×h PNG to a temp file and returns its file Uri. The size matters: the 80×40
     * photos below are sent to the crop screen, while the square 40×40 ones are not.
     */
    Uri photo(int w, int h) throws Exception {
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    // the add button's "pick" item, answered by the gallery with these photos
    void pick(Activity a, Uri... photos) {
        a.findViewById(R.id.btn_add_img).performClick();
        // Item 1 of the add dialog starts the picker request that is answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The first photo seeds the ClipData and the rest are added as items, as a multi-select
        // result would be; at least one photo must be given.
        ClipData clip = ClipData.newRawUri("", photos[0]);
        for (int i = 1; i < photos.length; i++) {
            clip.addItem(new ClipData.Item(photos[i]));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
    }

    // the crop screen: crops to a square when ok, else cancels
    void crop(Activity a, boolean ok) throws Exception {
        // The screen asks for a crop through the CROP action and names the output file in
        // EXTRA_OUTPUT.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", request.getAction());
        if (ok) {
            // On success, writes a 50×50 square to that path; the screen reads the crop from the
            // file, not from the result intent.
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        }
        // Success returns an empty intent, and cancel returns null data with RESULT_CANCELED.
        shadowOf(a).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? new Intent() : null);
    }

    /**
     * Sets the form's fields directly, bypassing typing.
     */
    void fill(OrderProductDetailEditActivity a, String name, String original, String price, String stock) {
        a.textProductName.setText(name);
        a.textProductOriginalPrice.setText(original);
        a.textProductPrice.setText(price);
        a.textProductStock.setText(stock);
    }

    String hint(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Goes through shop s1's products from the API list query and returns the server map of the
     * first whose name matches, or null if none does.
     */
    Map<String, Object> saved(String name) throws Exception {
        for (Object id : app().getZhiyueModel().getApi().productList("s1", false, "0", "50").getItems().stream()
                .map(p -> p.getId()).toArray()) {
            if (name.equals(server.product((String) id).get("name"))) {
                return server.product((String) id);
            }
        }
        return null;
    }

    @Test
    public void createsProductWithCroppedPhotos() throws Exception {
        OrderProductDetailEditActivity edit = create();
        // The square 60×60 photo is kept as is; the 80×40 one needs a crop, announced as the
        // second image.
        pick(edit, photo(60, 60), photo(80, 40));
        assertEquals("请裁剪第2张图片", ShadowToast.getTextOfLatestToast());
        crop(edit, true);
        // Once cropped, both photos count: 2 of at most 8.
        assertEquals("已添加2张，最多8张", hint(edit, R.id.text_image_hint));
        // The second image is the cropped copy, whose path contains "crop-".
        assertTrue(edit.imageController.getImageInfos().get(1).getPath().contains("crop-"));
        fill(edit, "Walnut cake", "20", "16.5", "7");
        edit.textProductDesc.setText("Baked today.");
        // The counters show characters used of the limit: "Walnut cake" is 11 of 30, "Baked
        // today." is 12 of 150.
        assertEquals("11/30", hint(edit, R.id.text_order_product_name_fixed_hint));
        assertEquals("12/150", hint(edit, R.id.text_order_product_desc_fixed_hint));
        // Confirm saves on the server, then the screen finishes with RESULT_OK.
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Map<String, Object> p = saved("Walnut cake");
        // The server stores prices with two decimals: 16.5 becomes "16.50" and the original price
        // 20 becomes "20.00".
        assertEquals("16.50", p.get("price"));
        assertEquals("20.00", p.get("regularPrice"));
        assertEquals("Baked today.", p.get("desc"));
        assertEquals(2, ((List<?>) p.get("images")).size());
    }

    @Test
    public void cancelledCropDropsPhotoThenPhotoIsMissing() throws Exception {
        OrderProductDetailEditActivity edit = create();
        pick(edit, photo(80, 40));
        // Cancelling the crop drops the only photo instead of keeping it uncropped.
        crop(edit, false);
        assertTrue(edit.imageController.isEmpty());
        // Everything else is valid, since an empty current price is accepted, so confirm stops
        // only at the missing-photo notice.
        fill(edit, "Walnut cake", "20", "", "7");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请添加商品图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validationMessages() {
        OrderProductDetailEditActivity edit = create();
        // Each row gives a name, original price, current price and stock, then the expected toast.
        // The rows check, in turn, an empty name, an empty original price, an original price too
        // large, a negative price, a current price equal to the original, empty stock, and stock
        // 10000. An empty current price passes, so those rows fail on other fields.
        String[][] cases = {
                {"", "20", "", "1", "请填写商品名称"},
                {"Cake", "", "", "1", "请填写商品原价"},
                {"Cake", "99999999", "", "1", "价格不正确"},
                {"Cake", "20", "-1", "1", "价格不正确"},
                {"Cake", "20", "20", "1", "原价须高于现价"},
                {"Cake", "20", "", "", "请填写库存"},
                {"Cake", "20", "", "10000", "库存须在0到9999之间"}};
        for (String[] c : cases) {
            fill(edit, c[0], c[1], c[2], c[3]);
            edit.findViewById(R.id.btn_preview).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No case opens the preview screen.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void editsPinsAndUnpins() {
        OrderProductDetailEditActivity edit = editP3();
        // With a product id, the header reads 编辑商品.
        assertEquals("编辑商品", hint(edit, R.id.text_header_title));
        // Pin calls the server, toasts 置顶成功 and swaps the button to untop once the call returns.
        edit.findViewById(R.id.btn_top).performClick();
        waitFor(() -> edit.findViewById(R.id.btn_untop).getVisibility() == View.VISIBLE);
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        // The server's pin flag follows each press: true after pin, false after unpin.
        assertEquals(true, server.product("p3").get("pin"));
        edit.findViewById(R.id.btn_untop).performClick();
        waitFor(() -> edit.findViewById(R.id.btn_top).getVisibility() == View.VISIBLE);
        assertEquals(false, server.product("p3").get("pin"));
        // After a pin change, even a plain finish returns RESULT_OK to the caller.
        edit.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void backAsksOnlyWithChanges() {
        OrderProductDetailEditActivity empty = create();
        // Back on an untouched form finishes at once.
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());
        OrderProductDetailEditActivity edit = create();
        edit.textProductName.setText("Cake");
        // Once a name is typed, back asks first and leaves the screen open.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        // Confirming the prompt finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void formSurvivesRecreation() throws Exception {
        OrderProductDetailEditActivity.start(host, "p3", "s1", "i-s1", "Lotus Bakery", "215", "4.5",
                Arrays.asList(new ImageInfo("i-p3")), "Egg tart box", "Six egg tarts.", "25.00", "30.00", "12", false, 2);
        // Built through a controller so the same activity can be recreated.
        ActivityController<OrderProductDetailEditActivity> c = Robolectric.buildActivity(
                OrderProductDetailEditActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // A square 40×40 photo is added with no crop step.
        pick(c.get(), photo(40, 40));
        c.get().textProductName.setText("Egg tarts");
        // recreate() saves and restores instance state. The typed name, both images, and the new
        // photo's local flag all survive.
        OrderProductDetailEditActivity again = c.recreate().get();
        assertEquals("Egg tarts", again.textProductName.getText().toString());
        assertEquals("已添加2张，最多8张", hint(again, R.id.text_image_hint));
        assertTrue(again.imageController.getImageInfos().get(1).isLocal());
    }

    @Test
    public void refusedOrFailedSaveNoticesAndReenablesConfirm() throws Exception {
        OrderProductDetailEditActivity edit = editP3();
        // p3 is removed on the server first, so the save fails with the server's own message as a
        // toast. Confirm turns usable again afterwards.
        app().getZhiyueModel().getApi().productRemove("p3");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> edit.findViewById(R.id.btn_confirm).isEnabled());
        assertEquals("no such product: p3", ShadowToast.getTextOfLatestToast());
        // With the base URL on localhost port 1 the request fails. Confirm comes back, the screen
        // stays open and no success toast appears.
        ZhiyueUrl.setBaseUrl("http://localhost:1/");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> edit.findViewById(R.id.btn_confirm).isEnabled());
        assertFalse(edit.isFinishing());
        assertNotEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondPickKeepsEarlierPhotosUpToTheMaximum() throws Exception {
        OrderProductDetailEditActivity edit = create();
        // Picks add to the photos already there: 1, then 3.
        pick(edit, photo(40, 40));
        pick(edit, photo(30, 30), photo(20, 20));
        assertEquals("已添加3张，最多8张", hint(edit, R.id.text_image_hint));
        // Six more would make 9, but the count stops at 8.
        pick(edit, photo(10, 10), photo(10, 10), photo(10, 10), photo(10, 10), photo(10, 10), photo(10, 10));
        assertEquals("已添加8张，最多8张", hint(edit, R.id.text_image_hint));
    }

    @Test
    public void cameraPhotoIsCroppedAndSaved() throws Exception {
        OrderProductDetailEditActivity edit = create();
        edit.findViewById(R.id.btn_add_img).performClick();
        // Item 0 asks for a photo to be written to the Uri given in EXTRA_OUTPUT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 80×40 PNG to that Uri through the content resolver, as a camera would.
        try (OutputStream photo = app().getContentResolver().openOutputStream(out)) {
            ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        }
        // Being non-square, the photo goes on to crop, and the saved product has one image.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent());
        crop(edit, true);
        fill(edit, "Walnut cake", "20", "", "7");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(edit::isFinishing);
        assertEquals(1, ((List<?>) saved("Walnut cake").get("images")).size());
    }

    @Test
    public void previewShowsEnteredProductAndFadesHeader() throws Exception {
        OrderProductDetailEditActivity edit = editP3();
        // p3's remote image plus one picked photo makes two images in the preview.
        pick(edit, photo(40, 40));
        edit.findViewById(R.id.btn_preview).performClick();
        OrderProductDetailPreviewActivity preview = next(edit);
        assertEquals("Egg tart box", hint(preview, R.id.text_product_name));
        // The preview shows prices with one decimal, ￥25.0 and ￥30.0, from the form's values.
        assertEquals("￥25.0", hint(preview, R.id.text_product_price));
        assertEquals("￥30.0", hint(preview, R.id.text_product_regular_price));
        assertEquals("Lotus Bakery", hint(preview, R.id.text_shop_name));
        assertEquals(2, ((android.view.ViewGroup) preview.findViewById(R.id.lay_product_images)).getChildCount());
        // Buying is disabled in a preview.
        assertFalse(preview.findViewById(R.id.btn_buy).isEnabled());
        View header = preview.findViewById(R.id.header);
        // The header starts fully transparent with its title hidden.
        assertEquals(0, ((ColorDrawable) header.getBackground()).getAlpha());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.header_title).getVisibility());
        // Scrolling to 600 makes the header opaque (alpha 255) and shows the title.
        preview.findViewById(R.id.scroll_product).scrollTo(0, 600);
        assertEquals(255, ((ColorDrawable) header.getBackground()).getAlpha());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.header_title).getVisibility());
    }
}
