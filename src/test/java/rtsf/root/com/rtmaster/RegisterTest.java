/*
 * Walks technician registration through three pages backed by the ApiServer: the account page
 * (mobile, SMS code, password, agreement), the profile page (name, address, ID number, service
 * areas picked on wheel sheets) and the ID card photo page (camera, album, upload, save). Each
 * page is a MenuActivity started by the one before, and Ui.next fetches it. Results from sheets,
 * the picker and the camera are handed back by hand through Robolectric shadows. The server starts
 * once per class and is reset before each test, with all permissions granted. Assertions read the
 * server's user record, which the app's requests update.
 */
package rtsf.root.com.rtmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gamerole.orcameralib.CameraActivity;
import com.pizidea.imagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.fragment.PhotoFragment;
import rtsf.root.com.rtmaster.fragment.ProfileFragment;
import rtsf.root.com.rtmaster.util.FileUtil;
import rtsf.root.com.rtmaster.util.MenuClick;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rtsf.root.com.rtmaster.AccountTest.click;
import static rtsf.root.com.rtmaster.AccountTest.type;

/** Registering a technician: account, profile with service areas, ID card photos. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * This mobile has no account after a reset; a failed registration is shown to leave it without
     * one.
     */
    private static final String NEW = "13900000009";

    @BeforeClass
    public static void server() {
        ApiServer.start();
    }

    @Before
    public void setUp() {
        // Tests add users, SMS codes and uploads, so the server is cleared before each one.
        ApiServer.get().reset();
        MainActivityTest.grantAll();
    }

    @Test
    public void registerAccountProfileAndIdCardPhotos() throws Exception {
        LoginActivity login = AccountTest.login();
        click(login, R.id.login_regeister);
        MenuActivity account = Ui.next(login, MenuActivity.class);
        type(account, R.id.regeister_editview_mobile, NEW);
        click(account, R.id.regeister_button_checkcode);
        // lastCode stays null until the send request reaches the server, so the code is read only
        // after that.
        Ui.until("sms", () -> ApiServer.get().lastCode(NEW) != null);
        type(account, R.id.regeister_editview_checkcode, ApiServer.get().lastCode(NEW));
        type(account, R.id.regeister_editview_password, "pw2024");
        click(account, R.id.regeister_submit);
        // The profile page is started only after the server accepts the registration, hence the
        // wait on the next started activity.
        Ui.until("profile page", () -> shadowOf(account).peekNextStartedActivity() != null);
        MenuActivity profile = Ui.next(account, MenuActivity.class);
        // The account page finishes once it starts the profile page.
        assertTrue(account.isFinishing());
        // This map is the same live record that the profile and photo saves later update, so the
        // later assertions read through it.
        Map<String, Object> user = ApiServer.get().user(NEW);
        // Status 1 from login shows the typed password was stored with the account.
        assertEquals(1, AccountTest.post("/mobile/user/login", "mobile", NEW, "password", "pw2024").getInt("status"));

        type(profile, R.id.username, "李师傅");
        type(profile, R.id.address, "南京市玄武区中山路1号");
        type(profile, R.id.idcard, "32010219900307123X");
        ViewGroup areas = profile.findViewById(R.id.profile_area);
        click(profile, R.id.profile_province);
        // With no step the sheet is confirmed on the wheels' first entries.
        sheet(profile, null, R.id.selectorSure); // the first entries: 北京市 北京市 东城区
        click(profile, R.id.profile_add_area);
        // The second row's own city field is clicked; rows in profile_area are indexed in the
        // order they were added.
        areas.getChildAt(1).findViewById(R.id.profile_city).performClick();
        // Dragging the province wheel up three items before confirming sets that row to the fourth
        // province.
        sheet(profile, shade -> drag(shade.findViewById(R.id.wheel_provnice), 3), R.id.selectorSure); // 江苏省
        assertEquals("东城区", ((TextView) areas.getChildAt(0).findViewById(R.id.profile_city)).getText().toString());
        assertEquals("南京市", ((TextView) areas.getChildAt(1).findViewById(R.id.profile_city)).getText().toString());
        click(profile, R.id.profile_next);
        Ui.until("photo page", () -> shadowOf(profile).peekNextStartedActivity() != null);
        MenuActivity photos = Ui.next(profile, MenuActivity.class);
        assertEquals("李师傅|32010219900307123X", user.get("username") + "|" + user.get("id_number"));
        // Areas are stored in screen order. The second entry's city and district are the wheel
        // defaults that follow the changed province.
        assertEquals("[{\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"东城区\"},"
                + "{\"province\":\"江苏省\",\"city\":\"南京市\",\"district\":\"玄武区\"}]", String.valueOf(user.get("service_area")));

        click(photos, R.id.photo_take);
        ShadowLooper.idleMainLooper();
        // Saving before any side is uploaded is refused with the front-photo message.
        click(photos, R.id.photo_sure);
        assertEquals("请上传正面照", Ui.toast());
        click(photos, R.id.photo_first);
        sheet(photos, null, R.id.take_picture);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // contentType names the card side. The test itself writes a JPEG at outputFilePath before
        // returning RESULT_OK, as the camera would.
        assertEquals("IDCardFront", camera.getStringExtra("contentType"));
        jpeg(new File(camera.getStringExtra("outputFilePath")));
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        // After a reset, uploads get ids from 1000 in order, so the front is 1000 and the back
        // 1001, which the final save stores.
        uploaded("1000");

        click(photos, R.id.photo_second);
        sheet(photos, null, R.id.picture_list);
        // The file name contains a space, so the upload has to read a picked file whose path has
        // one.
        pick(photos, jpeg(new File(photos.getCacheDir(), "back side.jpg")));
        uploaded("1001");
        click(photos, R.id.photo_sure);
        Ui.until("saved", () -> "您的数据已经成功上传，客服会在3天的审核联系你，请注意来电".equals(Ui.toast()));
        assertEquals("1000|1001", user.get("front_picture") + "|" + user.get("back_picture"));
        // The page finishes only after a delay, so two seconds of main looper time pass before
        // checking.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(photos.isFinishing());
        // rows() is still empty after registering.
        assertEquals(0, AccountTest.rows().length()); // registering does not log in
    }

    @Test
    public void registerChecksMobileAgreementCodeAndExistingAccount() throws Exception {
        LoginActivity login = AccountTest.login();
        click(login, R.id.login_regeister);
        MenuActivity account = Ui.next(login, MenuActivity.class);
        click(account, R.id.regeister_button_checkcode);
        assertEquals("手机号不能为空", AccountTest.error(account, R.id.regeister_editview_mobile));
        type(account, R.id.regeister_editview_mobile, "1390000000");
        click(account, R.id.regeister_button_checkcode);
        // Ten digits are rejected as a wrong number, unlike the empty-field message above.
        assertEquals("请输入正确的手机号", AccountTest.error(account, R.id.regeister_editview_mobile));

        type(account, R.id.regeister_editview_mobile, Ui.MOBILE);
        click(account, R.id.regeister_button_checkcode);
        // The code button is disabled once the send request goes out.
        assertFalse(account.findViewById(R.id.regeister_button_checkcode).isEnabled());
        Ui.until("sms", () -> ApiServer.get().lastCode(Ui.MOBILE) != null);
        type(account, R.id.regeister_editview_checkcode, ApiServer.get().lastCode(Ui.MOBILE));
        type(account, R.id.regeister_editview_password, "pw2024");
        // The agreement box starts ticked: this click unticks it so submitting shows the agreement
        // error, and the next click ticks it again.
        click(account, R.id.iv_agress);
        click(account, R.id.regeister_submit);
        assertEquals("请选择同意注册协议", AccountTest.error(account, R.id.regeister_editview_mobile));
        click(account, R.id.iv_agress);
        click(account, R.id.regeister_submit);
        // Ui.MOBILE already has an account, so the server refuses the registration.
        Ui.until("server msg", () -> "该手机号已注册".equals(Ui.toast()));
        // The code was issued for Ui.MOBILE, so the server refuses it for NEW, and no account or
        // next page results.
        type(account, R.id.regeister_editview_mobile, NEW); // the code was sent to another phone
        click(account, R.id.regeister_submit);
        Ui.until("server msg", () -> "验证码错误".equals(Ui.toast()));
        assertEquals(null, shadowOf(account).peekNextStartedActivity());
        assertEquals(null, ApiServer.get().user(NEW));
    }

    @Test
    public void profileChecksFieldsAndSendsOnlyTheAreasOnScreen() throws Exception {
        // Opening the profile page directly with a token tests its checks without going through
        // the account step.
        MenuActivity profile = page(ProfileFragment.class, ApiServer.get().issueToken(Ui.MOBILE));
        click(profile, R.id.profile_next);
        assertEquals("用户名不能为空", AccountTest.error(profile, R.id.username));
        type(profile, R.id.username, "张师傅");
        click(profile, R.id.profile_next);
        assertEquals("地址不能为空", AccountTest.error(profile, R.id.address));
        type(profile, R.id.address, "上海市黄浦区");
        click(profile, R.id.profile_next);
        assertEquals("身份证不能为空", AccountTest.error(profile, R.id.idcard));
        type(profile, R.id.idcard, "31011519880506123x");
        click(profile, R.id.profile_next);
        // An 18-character number ending in lowercase x is rejected, while the 15-digit one typed
        // next is accepted and stored as typed.
        assertEquals("请输入正确身份证", AccountTest.error(profile, R.id.idcard));
        type(profile, R.id.idcard, "310115880506123");

        ViewGroup areas = profile.findViewById(R.id.profile_area);
        click(profile, R.id.profile_province);
        sheet(profile, null, R.id.selectorSure); // 北京市
        click(profile, R.id.profile_province);
        // Choosing again on the first row replaces its earlier values rather than adding a row.
        sheet(profile, shade -> drag(shade.findViewById(R.id.wheel_provnice), 1), R.id.selectorSure); // 上海市 instead
        click(profile, R.id.profile_add_area);
        areas.getChildAt(1).findViewById(R.id.profile_province).performClick();
        sheet(profile, shade -> drag(shade.findViewById(R.id.wheel_provnice), 3), R.id.selectorSure); // 江苏省
        // On a later row the profile_add_area button removes that row, leaving only the first.
        areas.getChildAt(1).findViewById(R.id.profile_add_area).performClick(); // deleted again
        assertEquals(1, areas.getChildCount());
        click(profile, R.id.profile_next);
        Ui.until("photo page", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Map<String, Object> user = ApiServer.get().user(Ui.MOBILE);
        assertEquals("310115880506123", user.get("id_number"));
        // Only the rows still on screen are sent: the removed 江苏省 row is absent.
        assertEquals("[{\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\"}]", String.valueOf(user.get("service_area")));
    }

    @Test
    public void photosTakenAfterThePermissionRequestAreKept() throws Exception {
        MenuActivity photos = page(PhotoFragment.class, ApiServer.get().issueToken(Ui.MOBILE));
        Application app = RuntimeEnvironment.getApplication();
        // Storage is denied while the camera permission stays granted, so the album request below
        // still has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the camera's is held
        click(photos, R.id.photo_picture); // album first: the picture becomes the front
        // The album path asks with request code 2, the camera path with code 1.
        granted(photos, 2);
        pick(photos, jpeg(new File(photos.getCacheDir(), "front.jpg")));
        uploaded("1000");
        click(photos, R.id.photo_sure);
        // With the front filled, saving now asks for the back side.
        assertEquals("请上传反面照", Ui.toast());

        // without the camera permission, album and camera open once it is granted
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the camera also denied, choosing the album from this slot's sheet again asks first;
        // the picked file replaces the front.
        click(photos, R.id.photo_first);
        sheet(photos, null, R.id.picture_list);
        granted(photos, 2);
        pick(photos, jpeg(new File(photos.getCacheDir(), "front2.jpg")));
        uploaded("1001");

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registering a camera activity makes ACTION_IMAGE_CAPTURE resolve on this device, so the
        // page starts the capture intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(photos, R.id.photo_second);
        sheet(photos, null, R.id.take_picture);
        granted(photos, 1);
        Intent capture = shadowOf(photos).getNextStartedActivity();
        // EXTRA_OUTPUT is a content Uri of the app's FileProvider, so the test writes the JPEG to
        // the matching file under the external Pictures directory.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // a file of the app's FileProvider
        assertEquals(FileUtil.AUTHORITY, output.getAuthority());
        jpeg(new File(photos.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        uploaded("1002");
        Map<String, Object> user = ApiServer.get().user(Ui.MOBILE);
        Object id = user.get("id");
        // With the record's id set to "0", the token matches no account and the save is refused
        // with 请先登录.
        user.put("id", "0"); // the token names no account: the save is refused
        click(photos, R.id.photo_sure);
        Ui.until("refused", () -> "请先登录".equals(Ui.toast()));
        user.put("id", id);
        // After the refusal the save button is enabled again; restoring the id lets the second
        // save succeed.
        assertTrue(photos.findViewById(R.id.photo_sure).isEnabled()); // for another try
        click(photos, R.id.photo_sure);
        Ui.until("saved", () -> "1002".equals(user.get("back_picture")));
        // The front is 1001 because the second album pick replaced the first upload in that slot.
        assertEquals("1001", user.get("front_picture"));
    }

    // ---- helpers

    /** A registration page opened from the login screen as MenuClick opens it, with the account's token. */
    private static MenuActivity page(Class<?> fragment, String token) {
        // A MenuClick built on the login activity carries the token as an extra and starts the
        // MenuActivity that Ui.next then returns.
        LoginActivity login = AccountTest.login();
        MenuClick click = new MenuClick(login, fragment);
        click.addIntent("token", token);
        click.go();
        return Ui.next(login, MenuActivity.class);
    }

    /** The permission request with this code was made; the user grants it. */
    private static void granted(Activity page, int code) {
        // The last permission request must carry this code before the grant is answered, which
        // pins down which path asked.
        assertEquals(code, shadowOf(page).getLastRequestedPermission().requestCode);
        MainActivityTest.grantAll();
        // Both permissions are reported granted, as they are after grantAll.
        page.onRequestPermissionsResult(code, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * A step run on an open sheet before its button is tapped, such as dragging a wheel.
     */
    interface Step {
        void on(ShadeActivity shade);
    }

    /** Runs the sheet (ShadeActivity) that from opened: optional step, a click, its result back to from. */
    private static void sheet(Activity from, Step step, int button) {
        // The sheet is the ShadeActivity that from started.
        ShadeActivity shade = Ui.next(from, ShadeActivity.class);
        if (step != null) {
            step.on(shade);
        }
        click(shade, button);
        // The tapped button must finish the sheet, or its result would never be set.
        assertTrue(shade.isFinishing());
        // The sheet's own intent is passed as the request, so from gets the request code it used,
        // with the sheet's result code and data.
        shadowOf(from).receiveResult(shade.getIntent(), shadowOf(shade).getResultCode(), shadowOf(shade).getResultIntent());
    }

    /** Waits until the upload with this id is on the server and its reply ("上传成功") on the page. */
    private static void uploaded(String id) {
        // Both conditions must hold: the bytes reached the server and the success toast was shown.
        Ui.until("upload " + id, () -> ApiServer.get().uploadBytes(id) != null && "上传成功".equals(Ui.toast()));
        // Clearing toasts stops this reply from satisfying the next upload's wait.
        ShadowToast.reset();
    }

    /** Drags a wheel up by the given number of items and lets go. */
    private static void drag(View wheel, int items) {
        // One item is a fifth of the wheel's height, since five rows are visible. For a 500-pixel
        // wheel and items = 3, the touch goes down at y = 400 and moves to y = 100, three items
        // up.
        int item = wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, item * (items + 1), 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, item, 0));
        // The last move comes 890 ms after the first at the same point, so the finger rests before
        // lifting.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 990, MotionEvent.ACTION_MOVE, 10, item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, item, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the wheel snaps to the nearest item
    }

    /** Answers the album picker that from opened with the picture file. */
    private static void pick(Activity from, File picture) {
        ImagePickerActivity picker = Ui.next(from, ImagePickerActivity.class);
        // The picker starts a gallery activity of its own; it is answered with the file's Uri as
        // the chosen image.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** A small JPEG photo written to file, as a camera or the gallery would. */
    static File jpeg(File file) throws Exception {
        // The 64x40 image is a gradient: red is x*4, green y*6 and blue 0x80. For example, x = 10,
        // y = 5 gives 0x281E80.
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, x * 4 << 16 | y * 6 << 8 | 0x80);
            }
        }
        // Parent folders such as the external Pictures directory may not exist yet.
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when no JPEG writer is found, which would leave no file, so
        // the result is asserted.
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }
}
