/*
 * Robolectric tests take an install order's check screen through its four photo slots, the floor
 * choice, serial-code entry and save. They then check what the ApiServer recorded and the QR code
 * shown next. setUp starts the ApiServer and resets its data before each test. The static helpers
 * build on one another: openOrder finds the order's row on the home screen by tag and taps it,
 * photo fills one slot and compares toast counts, typeCodes enters codes through the scanner
 * screen, and decode reads a QR bitmap back into text with ZXing.
 */
package rtsf.root.com.rtmaster;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.updateapp.widget.ChoosePopWindow;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complete an install order, attach a photo. */
@RunWith(RobolectricTestRunner.class)
public class InstallFinishTest {

    /**
     * Serial code typed into the code field; the completion test expects the server's order to
     * hold exactly this value under "code".
     */
    static final String SN = "A12345678901234567893";

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
        Ui.cameraApp();
    }

    @After
    public void tearDown() {
        Ui.forgetFileRoots(); // for the next test's folders
    }

    @Test
    public void completesBoundOrderWithPhotosFloorAndCodeThenShowsItsQrCode() throws Exception {
        // Order 105 opens as bound (已绑定), and that test expects its save button to be enabled from
        // the start.
        MenuActivity check = openOrder("105");
        assertEquals("已绑定", text(check, R.id.insurance_status));
        assertTrue(check.findViewById(R.id.install_save).isEnabled());
        // All four photo slots are filled first, in the same order the save check asks for them in
        // the next test.
        for (int slot : new int[] {R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth}) {
            photo(check, slot);
        }
        check.findViewById(R.id.floor).performClick();
        // Tapping the floor field opens a popup whose content view is a ListView, so the
        // application's latest popup window is taken as that list.
        ListView floors = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 2 is expected to appear as "3" in the field, so the entries count from floor 1:
        // index 2 is the third entry.
        floors.performItemClick(floors.getAdapter().getView(2, null, floors), 2, 2);
        assertEquals("3", text(check, R.id.floor));

        typeCodes(check, R.id.code, SN);
        assertEquals(SN, text(check, R.id.code));

        // After save, the check screen must finish, and a MenuActivity started for result from it
        // holds the QR image.
        check.findViewById(R.id.install_save).performClick();
        Ui.until("finish", check::isFinishing);
        MenuActivity qr = Ui.nextForResult(check, MenuActivity.class);
        ImageView image = qr.findViewById(R.id.qrcode);
        Ui.until("qr image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The QR bitmap must decode to the comment URL carrying the same order id, 105.
        assertEquals("http://api.example/comment?order_id=105", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));

        // The server's copy of the order holds the saved values: status 3, the typed code, floor
        // "3", is_elevator "0" (the elevator option was never clicked here), and a before_picture
        // id whose upload bytes exist.
        Map<String, Object> o = ApiServer.get().order("105");
        assertEquals(3, o.get("status"));
        assertEquals(SN, o.get("code"));
        assertEquals("3", o.get("floor"));
        assertEquals("0", o.get("is_elevator"));
        assertNotNull(ApiServer.get().uploadBytes((String) o.get("before_picture")));
    }

    @Test
    public void saveNamesTheFirstMissingItemAndShowsTheServersRefusal() {
        MenuActivity check = openOrder("105");
        View save = check.findViewById(R.id.install_save);
        // The save check names one missing item at a time, in slot order: each click shows the
        // toast for the first empty slot, then that slot is filled so the next click moves on to
        // the next one.
        String[] missing = {"请上传拆箱前照片", "请上传装好后照片", "请上传保修卡照片", "请上传正面+合拍照片"};
        int[] slots = {R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth};
        for (int i = 0; i < slots.length; i++) {
            save.performClick();
            assertEquals(missing[i], Ui.toast());
            photo(check, slots[i]);
        }
        // With all four photos present, the floor is the next thing checked.
        save.performClick();
        assertEquals("请填写楼层", Ui.toast());

        // with an elevator the floor is typed on a phone keypad instead of picked
        check.findViewById(R.id.is_elevator_true).performClick();
        EditText floor = check.findViewById(R.id.floor);
        floor.performClick();
        // Only the newest popup's type is checked; the keypad itself is never used, because
        // setText writes the digits directly.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ChoosePopWindow);
        assertEquals(InputType.TYPE_CLASS_PHONE, floor.getInputType());
        floor.setText("12");
        save.performClick();
        assertEquals("请填写产品编码", Ui.toast());

        typeCodes(check, R.id.code, SN);
        ApiServer.get().order("105").put("status", 0); // cancelled by customer service meanwhile
        save.performClick();
        // The server refuses the save and its message appears as a toast. The screen stays open,
        // unlike the successful save, which finishes it.
        Ui.until("refusal", () -> "订单已经取消".equals(Ui.toast()));
        assertFalse(check.isFinishing());
    }

    /**
     * Native graphics mode makes decodeByteArray and getPixel work on real pixels, which the size
     * and colour checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPhotoIsCompressedWatermarkedShownAndUploaded() {
        MenuActivity check = openOrder("104");
        // Counting toasts before the tap lets the later condition react only to a toast raised
        // after this point.
        int toasts = ShadowToast.shownToastCount();
        check.findViewById(R.id.five).performClick();
        Ui.sheet(check, R.id.picture_list);
        // A 3000×2000 grey JPEG is picked from the album list.
        Ui.pick(check, Ui.jpeg(3000, 2000, Color.GRAY));
        Ui.until("upload", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("上传成功", Ui.toast());
        byte[] sent = ApiServer.get().uploadBytes("1000");
        Bitmap b = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The upload is a quarter of each side, 3000/4 = 750 and 2000/4 = 500, so the 3:2 ratio is
        // kept.
        assertEquals(750, b.getWidth()); // long side brought under 1280 px
        assertEquals(500, b.getHeight());
        // Counts strongly red pixels (red above 180, green below 90) in the lower-left 300×100
        // block, x 0..299 and y 400..499. Grey's red channel is 136, so more than 50 such pixels
        // can only come from a red mark drawn there.
        int red = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 400; y < 500; y++) {
                int p = b.getPixel(x, y);
                red += Color.red(p) > 180 && Color.green(p) < 90 ? 1 : 0;
            }
        }
        assertTrue("watermark", red > 50);
        // The tapped slot's ImageView must now show a bitmap.
        assertTrue(((ImageView) check.findViewById(R.id.five)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cameraWaitsForPermissionAndNothingIsSentWhenCancelled() {
        MenuActivity check = openOrder("104");
        check.findViewById(R.id.photo_first).performClick();
        Ui.sheet(check, R.id.take_picture);
        // The capture intent started for result is answered with RESULT_CANCELED and no data.
        ShadowActivity.IntentForResult camera = shadowOf(check).getNextStartedActivityForResult();
        shadowOf(check).receiveResult(camera.intent, Activity.RESULT_CANCELED, null); // no photo taken
        Ui.settle();
        // A cancelled capture must leave nothing stored on the server.
        assertNull(ApiServer.get().uploadBytes("1000"));

        // With camera permission denied, choosing take_picture must request permissions with
        // request code 1 instead of starting the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        check.findViewById(R.id.photo_first).performClick();
        Ui.sheet(check, R.id.take_picture);
        assertEquals(1, shadowOf(check).getLastRequestedPermission().requestCode);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(check).peekNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling onRequestPermissionsResult directly, with request code
        // 1 and both camera and storage granted. After that the shot goes ahead and its upload
        // must arrive.
        check.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Ui.shoot(check, Ui.jpeg(400, 300, Color.BLUE));
        Ui.until("upload", () -> ApiServer.get().uploadBytes("1000") != null);
    }

    /**
     * Opens the order with the given id from the home screen. tapRow searches home's view tree for
     * the row tagged with the id, and the assert fails if none is clicked. The MenuActivity
     * started from home is returned once its sign field shows text.
     */
    static MenuActivity openOrder(String id) {
        HomeActivity home = Ui.home();
        assertTrue(tapRow(home.getWindow().getDecorView(), id));
        MenuActivity check = Ui.next(home, MenuActivity.class);
        Ui.until("order " + id, () -> text(check, R.id.sign).length() > 0);
        return check;
    }

    /** Opens the scanner from the caller's field, types the codes in, and returns them. */
    static void typeCodes(Activity caller, int field, String... codes) {
        caller.findViewById(field).performClick();
        MenuActivity scan = Ui.nextForResult(caller, MenuActivity.class);
        // The scanner is switched to typed input before any code is entered.
        scan.findViewById(R.id.Imageview_input).performClick();
        for (String c : codes) {
            // Expected row count after adding this code is the current count plus one; on an empty
            // list the title must read 数量:(1) before the next code is entered, so each code is
            // checked on its own.
            int n = ((ListView) scan.findViewById(R.id.listView_id)).getCount() + 1;
            ((EditText) scan.findViewById(R.id.Relayout_editText)).setText(c);
            scan.findViewById(R.id.button_oncick).performClick();
            Ui.until("serial check", () -> text(scan, R.id.title_id).equals("数量:(" + n + ")"));
        }
        // The completion test reads the caller's code field afterwards, so the confirmed codes
        // must reach the caller before this method returns.
        scan.findViewById(R.id.button_sure).performClick();
        Ui.answer(caller, scan);
    }

    /** Takes a photo for the slot with the camera and waits for its upload. */
    static void photo(Activity check, int slot) {
        // The toast count is taken before the slot is tapped, so the condition below passes only
        // on a toast raised by this upload.
        int toasts = ShadowToast.shownToastCount();
        check.findViewById(slot).performClick();
        Ui.sheet(check, R.id.take_picture);
        Ui.shoot(check, Ui.jpeg(400, 300, Color.BLUE));
        Ui.until("upload", () -> ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Casts to TextView, so an id whose view is not a TextView throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Copies every pixel row by row (stride = width) into an ARGB int array. RGBLuminanceSource
     * turns it into luminance, HybridBinarizer thresholds it, and QRCodeReader returns the encoded
     * text, throwing if it finds no QR code.
     */
    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Depth-first search for a ListView row whose item_content_num view has a tag equal to id. The
     * adapter builds each row fresh, with no recycled view, and the first match is clicked with
     * its position and item id. Returns true only when a match is clicked.
     */
    static boolean tapRow(View v, String id) {
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            ListAdapter ad = l.getAdapter();
            for (int i = 0; i < ad.getCount(); i++) {
                View r = ad.getView(i, null, l);
                View num = r == null ? null : r.findViewById(R.id.item_content_num);
                if (num != null && id.equals(num.getTag())) {
                    // Returns performItemClick's own result, which is false when the list has no
                    // item-click listener.
                    return l.performItemClick(r, i, ad.getItemId(i));
                }
            }
        }
        // A ListView without a match is still walked as a ViewGroup, so lists inside its attached
        // children are searched too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapRow(((ViewGroup) v).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
