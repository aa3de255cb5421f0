/*
 * Exercises the check page of in-progress repair orders. On it a technician takes photos, picks
 * faults on FaultExplainActivity, scans the product code and saves. For a charged order, saving
 * leads to a payment dialog and then the cash, bank or WeChat page. Shared static steps, also used
 * by ReturnFinishTest, open an order's row from the home list, run ShadeActivity sheets, answer
 * camera, crop and gallery intents by writing a JPEG to the requested Uri, and wait for toasts.
 * Before each test the server is reset and a camera app is registered. Assertions read orders,
 * payments and uploads from the ApiServer, and decode shown QR codes with ZXing.
 */
package rtsf.root.com.rtmaster;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.limxing.xlistview.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import rtsf.root.com.rtmaster.activity.FaultExplainActivity;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.activity.ShadeActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completing an in-progress repair, its fault picker, and taking its payment. */
@RunWith(RobolectricTestRunner.class)
public class RepairFinishTest {

    /**
     * The crop action that device checks for on the intent the page starts after a photo is
     * chosen.
     */
    static final String CROP = "com.android.camera.action.CROP";

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.get().reset();
        // Needed before any photo step, so every capture intent has an activity to resolve to.
        devices();
    }

    // ---- steps shared with ReturnFinishTest

    /** The device has a camera app, so the capture Intent resolves and names the file to write. */
    static void devices() throws Exception {
        // FileProvider keeps the roots it found first, but each test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection is the only way to clear it between tests.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ComponentName cam = new ComponentName("device.camera", "device.camera.Capture");
        // A stand-alone activity in another package takes the role of the device's camera app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cam);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents only match filters that include CATEGORY_DEFAULT, so without it the
        // capture intent would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cam, filter);
    }

    /** Taps the home tab, then the in-progress row of order id; the check page it opens, loaded. */
    static MenuActivity openRow(HomeActivity home, int tab, String id) {
        home.findViewById(tab).performClick();
        // The row is tapped inside the wait, once the list shows it; the tab's list loads
        // asynchronously.
        Ui.until("row " + id, () -> row(home.getWindow().getDecorView(), id, true));
        MenuActivity page = Ui.next(home, MenuActivity.class);
        // The page counts as loaded once the model label has text, which comes from the order
        // reply.
        Ui.until("order " + id, () -> ((TextView) page.findViewById(R.id.model)).length() > 0);
        return page;
    }

    /** Whether a list under v shows the row of order id; tap taps it. */
    static boolean row(View v, String id, boolean tap) {
        if (v instanceof XListView) {
            XListView list = (XListView) v;
            ListAdapter a = list.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                // Rows are built fresh through the adapter, so rows scrolled off screen are found
                // too.
                View row = a.getView(i, null, list);
                if (row != null && row.findViewById(R.id.item_content_num) != null
                        && id.equals(row.findViewById(R.id.item_content_num).getTag())) {
                    // With tap false a found row returns true without clicking; with tap true the
                    // result is whether the list handled the click.
                    return !tap || list.performItemClick(row, i, i);
                }
            }
        }
        // Otherwise the search goes depth first through children, returning at the first list
        // holding the row.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (row(((ViewGroup) v).getChildAt(i), id, tap)) {
                return true;
            }
        }
        return false;
    }

    /** Taps trigger, which opens a ShadeActivity sheet, taps its button and hands the sheet's result back. */
    static void sheet(Activity from, View trigger, int button) {
        trigger.performClick();
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The sheet is built from the for-result intent itself, so its extras are the ones the
        // page sent.
        ShadeActivity shade = Robolectric.buildActivity(ShadeActivity.class, started.intent).setup().get();
        shade.findViewById(button).performClick();
        assertTrue(shade.isFinishing());
        // Passing started.intent back gives from the request code it used.
        shadowOf(from).receiveResult(started.intent, shadowOf(shade).getResultCode(), shadowOf(shade).getResultIntent());
    }

    /** Writes a small JPEG to uri, as a camera, crop or gallery app does. */
    static void picture(Uri uri) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        // Writing through the ContentResolver handles both file Uris and FileProvider content
        // Uris.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // An IOException fails the test as an AssertionError, since the method cannot throw
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Answers the device app last started from `from` for a result: it writes the picture asked for
     *  (EXTRA_OUTPUT) and returns OK, with data as the result's Uri. */
    static void device(Activity from, String action, Uri data) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Only capture and crop intents name an output; for the gallery the picture travels as the
        // result's data Uri.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            picture(output);
        }
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, data == null ? null : new Intent().setData(data));
    }

    /** A picture in the gallery. */
    static Uri gallery() {
        Uri uri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg"));
        picture(uri);
        return uri;
    }

    /** Runs action and waits for the toast it leads to; returns its text. */
    static String toastOf(Runnable action) {
        // Counting shown toasts, rather than comparing text, also catches a repeat of the same
        // message.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Ui.until("a toast", () -> ShadowToast.shownToastCount() > shown);
        return Ui.toast();
    }

    /** Fills the photo slot of a check page with the camera, and waits for its upload. */
    static void photo(MenuActivity page, int slot) {
        assertEquals("上传成功", toastOf(() -> {
            // The camera sheet is answered and the file written, then the upload's 上传成功 toast is
            // awaited.
            sheet(page, page.findViewById(slot), R.id.take_picture);
            device(page, MediaStore.ACTION_IMAGE_CAPTURE, null);
        }));
    }

    /** Types serial into the scanner's input mode, which checks it with the server, and returns the list. */
    static void scan(MenuActivity page, String serial) {
        page.findViewById(R.id.mechanic_code).performClick();
        MenuActivity scanner = Ui.next(page, MenuActivity.class);
        // Input mode swaps the camera scan for a text field; button_oncick sends the typed serial
        // for checking.
        scanner.findViewById(R.id.Imageview_input).performClick();
        ((EditText) scanner.findViewById(R.id.Relayout_editText)).setText(serial);
        scanner.findViewById(R.id.button_oncick).performClick();
        // 数量:(1) shows that the server accepted one serial.
        Ui.until("serial checked", () -> Ui.screen(scanner).contains("数量:(1)"));
        scanner.findViewById(R.id.button_sure).performClick();
        // The scanner's result is handed back to the check page by hand, which then shows the
        // serial in mechanic_code.
        shadowOf(page).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    static void tap(Activity a, String text) {
        // The search and click are retried until a visible view with exactly this text appears, as
        // lists fill asynchronously.
        Ui.until("tap " + text, () -> {
            View v = find(a.getWindow().getDecorView(), text);
            if (v != null) {
                v.performClick();
            }
            return v != null;
        });
    }

    static View find(View v, String text) {
        // Hidden views and their subtrees are skipped, so a hidden copy of a label is never
        // clicked.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text, so a label that only contains the text does not
        // match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- repair steps

    /** Opens the fault picker from the check page, once its categories have loaded. */
    static FaultExplainActivity faultPicker(MenuActivity page) {
        page.findViewById(R.id.update_add).performClick();
        // The picker is opened for a result, and is built from that exact intent.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        FaultExplainActivity picker = Robolectric.buildActivity(FaultExplainActivity.class, intent).setup().get();
        // The groups come from the server; one known fault label being visible marks them as
        // loaded.
        Ui.until("fault groups", () -> find(picker.getWindow().getDecorView(), "无法开机") != null);
        return picker;
    }

    /** Taps 完成 on the picker and hands its result to the check page; returns the fault text shown. */
    static String finishPicker(MenuActivity page, FaultExplainActivity picker) {
        picker.findViewById(R.id.finish).performClick();
        assertTrue(picker.isFinishing());
        // The picker finishes with result code 222, which is passed back with its data to fill
        // checkContent.
        assertEquals(222, shadowOf(picker).getResultCode());
        shadowOf(page).receiveResult(picker.getIntent(), 222, shadowOf(picker).getResultIntent());
        return text(page, R.id.checkContent);
    }

    /** Types into the empty description field shown for the fault that needs one. */
    static void describe(FaultExplainActivity picker, String text) {
        ViewGroup list = picker.findViewById(R.id.fault_listView);
        Ui.until("description field", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                EditText edit = list.getChildAt(i).findViewById(R.id.fault_child_edit);
                // Only a visible and empty field is filled, so descriptions typed earlier are
                // kept.
                if (edit != null && edit.getVisibility() == View.VISIBLE && edit.length() == 0) {
                    edit.setText(text);
                    return true;
                }
            }
            return false;
        });
    }

    static void faults(MenuActivity page, String... taps) {
        FaultExplainActivity picker = faultPicker(page);
        for (String t : taps) {
            tap(picker, t);
        }
        finishPicker(page, picker);
    }

    /** The four required photos, one fault and a checked serial. */
    static void fill(MenuActivity page) {
        // These four slots are the ones save insists on; the fifth slot, five, is filled in only
        // one test.
        for (int slot : new int[] {R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth}) {
            photo(page, slot);
        }
        faults(page, "无法开机");
        scan(page, "A12345678901234567898");
    }

    /** Taps 完成维修 on a charged order and picks the pay radio in the dialog. */
    static void pay(MenuActivity page, int radio) {
        page.findViewById(R.id.install_save).performClick();
        // The dialog is a PopupWindow, so it is found as the application's latest popup.
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        // With radio 0 no pay type is chosen, which tests the missing-choice message.
        if (radio != 0) {
            dialog.getContentView().findViewById(radio).performClick();
        }
        dialog.getContentView().findViewById(R.id.sure).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The text of the QR code an ImageView shows. */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The pixels are fed to ZXing as a luminance source; decode throws if no QR code is found.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    // ---- tests

    @Test
    public void freeRepairWithFaultsPhotosAndCodeCompletesAndShowsTheFollowQr() throws Exception {
        MenuActivity page = openRow(Ui.home(), R.id.btn_update_info, "204");
        // Order 204 is free: price and special fee are both 0.00.
        assertEquals("0.00  (特殊费用0.00)", text(page, R.id.price));
        for (int slot : new int[] {R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth, R.id.five}) {
            photo(page, slot);
        }
        FaultExplainActivity picker = faultPicker(page);
        tap(picker, "机芯异响");
        // A fault with sub-faults cannot be finished until one of them is chosen.
        assertEquals("请选择“机芯异响”具体故障", toastOf(() -> picker.findViewById(R.id.finish).performClick()));
        tap(picker, "齿轮磨损");
        assertEquals("按摩椅类：机芯异响--齿轮磨损", finishPicker(page, picker));
        scan(page, "A12345678901234567898");
        assertEquals("A12345678901234567898", text(page, R.id.mechanic_code));

        page.findViewById(R.id.install_save).performClick();
        // A free order finishes the page right after saving, with no payment dialog.
        Ui.until("finished", page::isFinishing);
        Map<String, Object> order = ApiServer.get().order("204");
        assertEquals(3, order.get("status"));
        assertEquals(0, order.get("pay_method"));
        assertEquals("按摩椅类：机芯异响--齿轮磨损", order.get("mechanic_situation"));
        assertEquals("A12345678901234567898", order.get("mechanic_code"));
        for (String k : new String[] {"before_picture", "after_picture", "machine_picture", "code_picture", "material_picture"}) {
            byte[] jpeg = ApiServer.get().uploadBytes((String) order.get(k));
            // Each stored picture must start with 0xFF 0xD8, the JPEG start-of-image marker.
            assertTrue(k, jpeg != null && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }

        // After a free repair the next page is the follow page, whose QR code holds the order's
        // comment link.
        MenuActivity follow = Ui.next(page, MenuActivity.class);
        assertEquals("扫码关注", text(follow, R.id.menu_title));
        ImageView code = follow.findViewById(R.id.qrcode);
        Ui.until("follow QR", () -> code.getDrawable() instanceof BitmapDrawable);
        assertEquals("http://api.example/comment?order_id=204", qr(code));
    }

    @Test
    public void saveChecksEachMissingPieceThenWeChatShowsThePaymentQr() throws Exception {
        MenuActivity page = openRow(Ui.home(), R.id.btn_update_info, "203");
        View save = page.findViewById(R.id.install_save);
        String[] missing = {"请上传换配件前照片", "请上传更换配件后照片", "请上传正面+合拍照片", "请上传保修卡照片"};
        int[] slots = {R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth};
        for (int i = 0; i < slots.length; i++) {
            // Each save names the first missing photo in slot order; taking it moves on to the
            // next message.
            assertEquals(missing[i], toastOf(save::performClick));
            photo(page, slots[i]);
        }
        assertEquals("请填故障情况", toastOf(save::performClick));
        FaultExplainActivity picker = faultPicker(page);
        // Finishing the picker with nothing chosen leaves the fault text empty, so save still asks
        // for it.
        assertEquals("", finishPicker(page, picker)); // nothing chosen
        faults(page, "无法开机");
        assertEquals("请填写产品编码", toastOf(save::performClick));
        scan(page, "A12345678901234567898");

        assertEquals("请选择支付类型", toastOf(() -> pay(page, 0)));
        // The server sees the order as cancelled, so the payment is refused and the page stays.
        ApiServer.get().order("203").put("status", 0); // cancelled meanwhile: refused, the page stays
        // Started activities are cleared here, so the null check after the refusal proves that no
        // new page opened.
        shadowOf(page).clearNextStartedActivities();
        assertEquals("订单已经取消", toastOf(() -> pay(page, R.id.zhifubao)));
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        ApiServer.get().order("203").put("status", 2); // and reopened
        pay(page, R.id.weixin);
        Ui.until("finished", page::isFinishing);
        Map<String, Object> order = ApiServer.get().order("203");
        assertEquals(3, order.get("status"));
        assertEquals(2, order.get("pay_method"));
        assertEquals(0, order.get("pay_status"));
        // The newest payment row is the one this save created.
        Map<String, Object> payment = ApiServer.get().table("payments").get(ApiServer.get().table("payments").size() - 1);
        assertEquals("203", payment.get("order_id"));
        assertEquals("150.00", payment.get("amount"));

        MenuActivity qr = Ui.next(page, MenuActivity.class);
        assertEquals("微信支付", text(qr, R.id.menu_title));
        Ui.until("pay QR", () -> text(qr, R.id.company_coast_id).length() > 0);
        assertEquals("示例健康科技有限公司", text(qr, R.id.company_tootle_id));
        assertEquals("付款金额: 150.00 元", text(qr, R.id.company_coast_id));
        // The pay link ends with the id of the payment row just created.
        assertTrue(qr((ImageView) qr.findViewById(R.id.qrcode)).startsWith("https://pay.example/wechat?pay_id=" + payment.get("id")));
    }

    @Test
    public void cashProofFromTheCameraIsCroppedUploadedAndMarksTheOrderPaid() {
        HomeActivity home = Ui.home();
        MenuActivity page = openRow(home, R.id.btn_update_info, "203");
        fill(page);
        pay(page, R.id.xianjin);
        Ui.until("finished", page::isFinishing);
        assertEquals(3, ApiServer.get().order("203").get("pay_method"));
        MenuActivity cash = Ui.next(page, MenuActivity.class);
        assertEquals("现金支付", text(cash, R.id.menu_title));
        assertEquals("150.00", text(cash, R.id.myremain_value));
        View sure = cash.findViewById(R.id.sure);
        assertEquals("请上传手写凭证", toastOf(sure::performClick));

        assertEquals("上传成功", toastOf(() -> {
            sheet(cash, cash.findViewById(R.id.uploadPic), R.id.take_picture);
            device(cash, MediaStore.ACTION_IMAGE_CAPTURE, null);
            // The camera shot is followed by a crop; the crop writes the proof to its own output
            // before the upload.
            device(cash, CROP, null);
        }));
        assertNotNull(((ImageView) cash.findViewById(R.id.uploadPic)).getDrawable());
        // The order is still listed before the proof is confirmed, and it leaves the repair list
        // afterwards.
        assertTrue(row(home.getWindow().getDecorView(), "203", false));
        assertEquals("核对成功", toastOf(sure::performClick));
        assertTrue(cash.isFinishing());
        Ui.until("repair list refreshed", () -> !row(home.getWindow().getDecorView(), "203", false));
        Map<String, Object> order = ApiServer.get().order("203");
        assertEquals(1, order.get("pay_status"));
        assertNotNull(ApiServer.get().uploadBytes((String) order.get("proof_picture")));
        // Confirming the proof sets pay_status to 1 on the order and status to 1 on the payment
        // row.
        assertEquals(1, ApiServer.get().table("payments").get(ApiServer.get().table("payments").size() - 1).get("status"));
    }

    @Test
    public void bankProofFromTheGalleryAndTheServersRefusalOfAPaidOrder() {
        MenuActivity page = openRow(Ui.home(), R.id.btn_update_info, "203");
        fill(page);
        pay(page, R.id.yinghang);
        Ui.until("finished", page::isFinishing);
        MenuActivity bank = Ui.next(page, MenuActivity.class);
        assertEquals("银行转账", text(bank, R.id.menu_title));
        // With the camera denied, choosing the album asks for permission with request code 2
        // before opening.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals("上传成功", toastOf(() -> {
            sheet(bank, bank.findViewById(R.id.uploadPic), R.id.picture_list);
            assertEquals(2, shadowOf(bank).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // granted in the prompt
            bank.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            device(bank, Intent.ACTION_GET_CONTENT, gallery());
            device(bank, CROP, null);
        }));
        // The order is already marked paid on the server, so the proof is refused and not stored.
        ApiServer.get().order("203").put("pay_status", 1); // confirmed meanwhile at the office
        assertEquals("该订单已支付", toastOf(() -> bank.findViewById(R.id.sure).performClick()));
        assertFalse(bank.isFinishing());
        assertNull(ApiServer.get().order("203").get("proof_picture"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checkPageTakesANullSpecialPriceAndPreviewsEachVideoOrNoneWhenUnreachable() {
        Map<String, Object> order = ApiServer.get().order("203");
        // A null special price must still let the page load.
        order.put("special_price", null);
        order.put("situation_video", "http://api.example/img/v203.mp4");
        order.put("situation_picture", "http://api.example/img/p203.mp4"); // a video too
        Ui.video("http://api.example/img/v203.mp4", Color.RED);
        // Each preview shows the colour given to Ui.video for its own URL.
        Ui.video("http://api.example/img/p203.mp4", Color.BLUE);
        HomeActivity home = Ui.home();
        MenuActivity page = openRow(home, R.id.btn_update_info, "203");
        assertEquals(Color.RED, firstFrame(page, R.id.iv_video));
        assertEquals(Color.BLUE, firstFrame(page, R.id.iv_img));

        ApiServer.get().order("204").put("situation_video", "http://api.example/img/gone.mp4");
        ApiServer.get().order("204").put("situation_picture", "http://api.example/img/p203.mp4");
        Ui.video("http://api.example/img/gone.mp4", null);
        // gone.mp4 has no colour; opening order 204 and waiting for its picture preview must
        // record no crashes.
        assertEquals(Collections.emptyList(), Ui.crashes(() -> firstFrame(openRow(home, R.id.btn_update_info, "204"), R.id.iv_img)));
    }

    @Test
    public void saveOnACheckPageWhoseOrderDidNotLoadSaysThereIsNoData() {
        HomeActivity home = Ui.home();
        home.findViewById(R.id.btn_update_info).performClick();
        Ui.until("row 203", () -> row(home.getWindow().getDecorView(), "203", false));
        // Once the order belongs to another technician its load fails, so save reports 暂无数据.
        ApiServer.get().order("203").put("mechanic_id", "8"); // given to another technician meanwhile
        assertTrue(row(home.getWindow().getDecorView(), "203", true));
        MenuActivity page = Ui.next(home, MenuActivity.class);
        fill(page);
        assertEquals("暂无数据", toastOf(() -> page.findViewById(R.id.install_save).performClick()));
    }

    /** The colour of the first frame a preview view shows, once it shows one. */
    static int firstFrame(MenuActivity page, int view) {
        ImageView preview = page.findViewById(view);
        Ui.until("first frame", () -> preview.getDrawable() != null);
        // Pixel (0, 0) gives the frame's colour.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void faultPickerKeepsOneCategoryAndJoinsItsFaults() {
        MenuActivity page = openRow(Ui.home(), R.id.btn_update_info, "203");
        FaultExplainActivity picker = faultPicker(page);
        tap(picker, "其他故障");
        describe(picker, "电源线松动");
        tap(picker, "气囊漏气");
        tap(picker, "肩部气囊");
        tap(picker, "腿部气囊");
        tap(picker, "肩部气囊"); // unchecked again
        // Tapping another category drops the faults chosen so far, leaving only 客户's choice.
        tap(picker, "客户"); // another category drops the choices made so far
        tap(picker, "操作不当");
        assertEquals("客户：操作不当", finishPicker(page, picker));

        FaultExplainActivity again = faultPicker(page);
        // Reopening the picker clears the fault text on the check page.
        assertEquals("", text(page, R.id.checkContent));
        tap(again, "其他故障");
        describe(again, "电源线松动");
        tap(again, "气囊漏气");
        tap(again, "肩部气囊");
        tap(again, "腿部气囊");
        tap(again, "肩部气囊");
        String text = finishPicker(page, again);
        assertTrue(text, text.startsWith("按摩椅类："));
        assertTrue(text, text.contains("其他故障--电源线松动") && text.contains("气囊漏气--腿部气囊"));
        // The order of the joined faults is not fixed, so contents and length are checked. Faults
        // are joined with "；", and each sub-fault follows its fault after "--".
        assertEquals(text.length(), "按摩椅类：其他故障--电源线松动；气囊漏气--腿部气囊".length());
    }

    @Test
    @Config(qualifiers = "h2000dp") // every fault on screen
    public void faultDescriptionsStayWithTheirOwnFault() {
        MenuActivity page = openRow(Ui.home(), R.id.btn_update_info, "203");
        FaultExplainActivity picker = faultPicker(page);
        tap(picker, "机芯异响");
        tap(picker, "其他部位");
        describe(picker, "异响大");
        // Unchecking a sub-fault also drops its description, so it is missing from the result.
        tap(picker, "其他部位"); // unchecked with its description
        tap(picker, "滚轮卡顿");
        assertEquals("按摩椅类：机芯异响--滚轮卡顿", finishPicker(page, picker));

        FaultExplainActivity two = faultPicker(page);
        tap(two, "机芯异响");
        tap(two, "其他部位");
        describe(two, "异响大");
        tap(two, "气囊漏气");
        tap(two, "其他位置");
        describe(two, "漏气");
        String text = finishPicker(page, two);
        assertTrue(text, text.contains("机芯异响--其他部位：异响大") && text.contains("气囊漏气--其他位置：漏气"));
        assertEquals(text.length(), "按摩椅类：机芯异响--其他部位：异响大；气囊漏气--其他位置：漏气".length());

        FaultExplainActivity again = faultPicker(page);
        tap(again, "机芯异响");
        tap(again, "其他部位");
        describe(again, "异响大");
        // Switching category drops the description typed under the other one.
        tap(again, "健身器材类"); // the description typed in the other category is dropped
        tap(again, "电机异响");
        tap(again, "其他情况");
        describe(again, "噪音");
        assertEquals("健身器材类：电机异响--其他情况：噪音", finishPicker(page, again));
    }
}
