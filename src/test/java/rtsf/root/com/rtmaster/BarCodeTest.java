/*
 * Tests the serial-number scanner opened from an order's code field. Codes arrive three ways: a
 * synthetic camera preview frame, a PNG picked as an album picture, or the typing box. Each code
 * is checked locally, then by the server, before it is listed. Images are drawn from ZXing
 * BitMatrix output, so the scanner decodes real barcodes. The confirm button hands the list back
 * to the order page, which shows it comma-joined.
 */
package rtsf.root.com.rtmaster;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Collect device serial numbers: camera, album and typed codes, each checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class BarCodeTest {

    /**
     * Codes the seeded server accepts; SN1 and SN3 differ only in their last digit.
     */
    static final String SN1 = "A12345678901234567890";
    static final String SN2 = "B691-2024010001";
    static final String SN3 = "A12345678901234567898";

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
        Application app = RuntimeEnvironment.getApplication(); // the speaker, a device: the scan beep plays
        Uri beep = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.scan);
        // Registers the beep resource with a 300 ms length so the media player can prepare it when
        // a scan succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, beep), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void scansPicksAndTypesCheckedCodesIntoTheOrder() throws Exception {
        MenuActivity check = InstallFinishTest.openOrder("105");
        MenuActivity scan = scanner(check);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.linear_zxing).getVisibility());
        scan.findViewById(R.id.Imageview_lighting).performClick();
        // The light button switches the camera between torch and off on each click.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.camera.getParameters().getFlashMode());
        scan.findViewById(R.id.Imageview_lighting).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());

        frame(SN1);
        // The list grows by one per accepted code, so each source is checked by the new count.
        Ui.until("camera code", () -> count(scan) == 1);
        scan.findViewById(R.id.Imageview_choose).performClick();
        Ui.pick(scan, picture(SN2));
        Ui.until("album code", () -> count(scan) == 2);
        scan.findViewById(R.id.Imageview_input).performClick();
        type(scan, SN3);
        Ui.until("typed code", () -> count(scan) == 3);

        scan.findViewById(R.id.button_sure).performClick();
        Ui.answer(check, scan);
        // Codes come back in the order they were added, joined by commas.
        assertEquals(SN1 + "," + SN2 + "," + SN3, InstallFinishTest.text(check, R.id.code));

        int toasts = ShadowToast.shownToastCount(); // a picture picked later for the order goes to the order alone
        check.findViewById(R.id.five).performClick();
        Ui.sheet(check, R.id.picture_list);
        Ui.pick(check, picture(SN1));
        Ui.until("upload", () -> "上传成功".equals(Ui.toast()));
        // Exactly one more toast, the upload's, so the picture was not also decoded as a code.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no picture decodes to nothing
    public void refusesEmptyMalformedUnknownRepeatedAndUnreadableCodes() throws Exception {
        MenuActivity scan = scanner(InstallFinishTest.openOrder("105"));
        scan.findViewById(R.id.Imageview_input).performClick();
        // An empty box and a too-short code are refused locally with a toast, no request needed.
        type(scan, "");
        assertEquals("请输入设备编码", Ui.toast());
        type(scan, "A123");
        assertEquals("请输入正确的设备编号", Ui.toast());
        type(scan, "A00000000000000000000");
        // A code of the right shape that the server does not know is refused with the server's
        // message.
        Ui.until("server refusal", () -> "设备编码不存在".equals(Ui.toast()));
        type(scan, SN1);
        Ui.until("typed code", () -> count(scan) == 1);
        type(scan, SN1);
        // A code already listed is refused locally, before any request.
        assertEquals("该设备编码已存在", Ui.toast());
        synchronized (ApiServer.get()) { // typed twice before the server answers: listed once
            type(scan, SN3);
            type(scan, SN3);
        }
        // Both typings of SN3 were pending together, yet the list holds it once.
        Ui.until("typed code", () -> count(scan) == 2);
        Ui.settle();
        // Settling and counting again shows no late reply added a second copy.
        assertEquals(2, count(scan));

        int toasts = ShadowToast.shownToastCount();
        frame(SN1); // the same code before the camera: dropped without a word
        Ui.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        scan.findViewById(R.id.Imageview_choose).performClick();
        // A plain white picture holds no code.
        Ui.pick(scan, picture(null));
        assertEquals("解析失败", Ui.toast());
        scan.findViewById(R.id.Imageview_choose).performClick();
        Ui.pick(scan, picture(SN1));
        // An album duplicate gets a different message from a typed duplicate.
        assertEquals("该条码已存在", Ui.toast());
        scan.findViewById(R.id.Imageview_choose).performClick();
        File notes = File.createTempFile("notes", ".jpg");
        Files.write(notes.toPath(), "no picture".getBytes("UTF-8"));
        // A file with a picture extension but text bytes fails to decode like the blank picture.
        Ui.pick(scan, notes);
        assertEquals("解析失败", Ui.toast());
        scan.findViewById(R.id.Imageview_choose).performClick();
        Ui.pick(scan, picture("a00000000000000000000", BarcodeFormat.QR_CODE)); // a QR code holds small letters as bytes
        Ui.until("server refusal", () -> "设备编码不存在".equals(Ui.toast()));
        // None of the refused codes entered the list.
        assertEquals(2, count(scan));
    }

    @Test
    public void removingEveryCodeClearsTheCallersField() {
        MenuActivity check = InstallFinishTest.openOrder("105");
        InstallFinishTest.typeCodes(check, R.id.code, SN1, SN3);
        MenuActivity scan = scanner(check);
        // The scanner opens with the codes already in the order's field.
        assertEquals("数量:(2)", InstallFinishTest.text(scan, R.id.title_id)); // the codes it had
        ListView list = scan.findViewById(R.id.listView_id);
        for (int i = 0; i < 2; i++) {
            // Position 0 each time, since each removal shifts the next code to the top; two rounds
            // empty the list.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            assertEquals("是否移除设备编号？", ((TextView) Ui.dialog().findViewById(R.id.content)).getText().toString());
            Ui.dialog().findViewById(R.id.submit).performClick();
        }
        assertEquals("数量:(0)", InstallFinishTest.text(scan, R.id.title_id));
        scan.findViewById(R.id.button_sure).performClick();
        Ui.answer(check, scan);
        // An empty list sets the order's field to the empty string, not the codes it had.
        assertEquals("", InstallFinishTest.text(check, R.id.code));
    }

    static MenuActivity scanner(MenuActivity check) {
        check.findViewById(R.id.code).performClick();
        return Ui.nextForResult(check, MenuActivity.class);
    }

    static int count(MenuActivity scan) {
        return ((ListView) scan.findViewById(R.id.listView_id)).getAdapter().getCount();
    }

    static void type(MenuActivity scan, String code) {
        ((EditText) scan.findViewById(R.id.Relayout_editText)).setText(code);
        scan.findViewById(R.id.button_oncick).performClick();
    }

    /** The camera, a device: a preview frame (luminance, turned as the sensor is) that shows the code. */
    static void frame(String code) throws Exception {
        Camera.Size size = CameraManager.camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height; // the sensor's frame; the user sees it turned by 90 degrees
        // The barcode is h wide and w/2 tall in the user's view, since the sensor frame is shown
        // turned by 90 degrees.
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, h, w / 2);
        // Luminance w*h bytes plus w*h/2 for colour; a 640x480 preview gives 460800 bytes, and
        // only the luminance part is written.
        byte[] data = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // row = x - w/4 centres the bars in the middle half of the frame; col = h - 1 - y
                // mirrors the sensor's y into the barcode's x.
                int row = x - w / 4, col = h - 1 - y; // the pixel the user sees there
                boolean bar = row >= 0 && row < m.getHeight() && col < m.getWidth() && m.get(col, row);
                // Bars are 0, background 255; bytes outside the barcode stay white.
                data[y * w + x] = (byte) (bar ? 0 : 255);
            }
        }
        shadowOf(CameraManager.camera).invokePreviewCallback(data);
    }

    /** A picture of the code (plain white when code is null), as the album holds it. */
    static File picture(String code) throws Exception {
        return picture(code, BarcodeFormat.CODE_128);
    }

    static File picture(String code, BarcodeFormat format) throws Exception {
        // A 400x200 white canvas; the code is drawn at offset 20,20.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (code != null) {
            // CODE_128 at 360x160 fits with the offset (20 + 360 < 400); a QR code is square, so
            // 160x160.
            BitMatrix m = new MultiFormatWriter().encode(code, format, format == BarcodeFormat.QR_CODE ? 160 : 360, 160);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    b.setPixel(20 + x, 20 + y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        File f = File.createTempFile("code", ".png");
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value has no effect and the bars are saved exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
