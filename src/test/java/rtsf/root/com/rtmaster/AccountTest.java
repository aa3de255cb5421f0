/*
 * Drives the account screens under Robolectric against the local ApiServer: each test fills fields
 * by id, clicks, and then checks both what the screen shows (field errors, toasts, started
 * activities) and what was stored. Storage is checked through the LOGIN_INFO rows read with DBUtil
 * and through form POSTs sent straight to the server. setUp resets the server before each test, so
 * each test begins with the seed account and its original password. Server replies arrive
 * asynchronously, so tests wait on a named condition with Ui.until before asserting what follows.
 */
package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.util.DBUtil;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, forgot password, change password and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The input type of the masked password field; tapping the eye icon switches to the
     * visible-password variation and a second tap returns to this value.
     */
    private static final int MASKED = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    @BeforeClass
    public static void server() {
        // Started once for the class, so each test shares one server; isolation between tests
        // comes from reset() in setUp.
        ApiServer.start();
    }

    @Before
    public void setUp() {
        // Without this reset a password changed by one test (abc789 in changePasswordFromSettings)
        // would make the next test's login with 123456 fail.
        ApiServer.get().reset();
        // Runs before every test because each test reaches its first screen through MainActivity's
        // start path.
        MainActivityTest.grantAll();
    }

    // ---- log in

    @Test
    public void loginStoresTheLoginRowAndOpensHome() throws Exception {
        LoginActivity login = login();
        submitLogin(login, Ui.MOBILE, "123456");
        // The login reply is asynchronous, so the test waits until some activity has been started
        // before checking that the login screen finishes.
        Ui.until("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());

        // One row after a login that started from an empty table: the stored login row for this
        // user.
        JSONArray rows = rows();
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        // Six columns joined with '|' so a single assertion shows the whole stored row when any
        // column differs.
        assertEquals("7|1|张师傅|13800000001|http://api.example/img/avatar7.png|A0107", row.getString("id") + "|"
                + row.getString("user_type") + "|" + row.getString("username") + "|" + row.getString("mobile") + "|"
                + row.getString("avatar_url") + "|" + row.getString("work_number"));
        // The stored token must be live on the server: getInfo answers status 1 for it.
        assertEquals(1, post("/mobile/user/getInfo", "token", row.getString("token")).getInt("status"));

        HomeActivity home = Ui.next(login, HomeActivity.class);
        Ui.settle(); // the side menu is attached after 100 ms
        // The work number is shown on the side menu with a prefix, read only after the menu has
        // been attached.
        assertEquals("编号A0107", text(home, R.id.home_self_worknumber));
    }

    @Test
    public void loginAsksConsentChecksFieldsTogglesEyeAndShowsServerMsg() throws Exception {
        LoginActivity login = login();
        // isRead set to false forces the consent dialog on the next submit.
        login.getSharedPreferences("master", Context.MODE_PRIVATE).edit().putBoolean("isRead", false).commit();
        click(login, R.id.login_submit);
        Dialog consent = Ui.dialog();
        assertTrue(consent.isShowing());
        ((CheckBox) consent.findViewById(R.id.agree)).setChecked(true);
        // Checking agree and confirming is what writes isRead true to the master preferences.
        consent.findViewById(R.id.confirm).performClick();
        assertTrue(login.getSharedPreferences("master", Context.MODE_PRIVATE).getBoolean("isRead", false));

        click(login, R.id.login_submit);
        // An empty mobile is reported as an error on the field itself, before any request is sent.
        assertEquals("手机号不能为空", error(login, R.id.login_edit_userName));
        type(login, R.id.login_edit_userName, Ui.MOBILE);
        TextView password = login.findViewById(R.id.login_edit_password);
        assertEquals(MASKED, password.getInputType());
        tapIcon(password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tapIcon(password);
        assertEquals(MASKED, password.getInputType());
        click(login, R.id.login_submit);
        assertEquals("密码不能为空", error(login, R.id.login_edit_password));

        // A wrong password: the server's message appears as a toast, nothing is started and no row
        // is written.
        submitLogin(login, Ui.MOBILE, "654321");
        Ui.until("server msg", () -> "密码错误".equals(Ui.toast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(0, rows().length());

        // work_number is stored only when the server has one
        ApiServer.get().user(Ui.MOBILE).put("work_number", null);
        // The same login screen takes a second submit after the failed one.
        submitLogin(login, Ui.MOBILE, "123456");
        Ui.until("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        // With work_number null on the server the stored row has no work_number key at all, not an
        // empty value.
        assertFalse(rows().getJSONObject(0).has("work_number"));
    }

    // ---- forgot password

    @Test
    public void forgotPasswordResetsItWithTheSmsCodeThenLogsIn() throws Exception {
        LoginActivity login = login();
        MenuActivity page = verifiedForgetPage(login);
        type(page, R.id.forget_new_password, "new789");
        type(page, R.id.forget_new_confirm, "new789");
        click(page, R.id.forget_finish);
        Ui.until("reset", page::isFinishing);
        assertEquals("更新成功", Ui.toast());

        // The reset replaced the old password on the server, so logging in with the new one
        // reaches home.
        submitLogin(login, Ui.MOBILE, "new789");
        Ui.until("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Ui.next(login, HomeActivity.class);
    }

    @Test
    public void forgotPasswordChecksMobileCodeAndNewPasswords() throws Exception {
        LoginActivity login = login();
        click(login, R.id.login_forget_password);
        MenuActivity page = Ui.next(login, MenuActivity.class);
        click(page, R.id.forget_getcheckcode);
        assertEquals("请输入注册手机号", error(page, R.id.forget_edit_mobile));
        // Ten digits: non-empty, so the check moves on to the format message.
        type(page, R.id.forget_edit_mobile, "2380000000");
        click(page, R.id.forget_getcheckcode);
        assertEquals("请输入正确手机号", error(page, R.id.forget_edit_mobile));

        type(page, R.id.forget_edit_mobile, Ui.MOBILE);
        click(page, R.id.forget_getcheckcode);
        // Runs pending main-thread work so the next step's views are in place before the code
        // button is clicked.
        ShadowLooper.idleMainLooper();
        click(page, R.id.forget_button_checkcode);
        Ui.until("sms", () -> ApiServer.get().lastCode(Ui.MOBILE) != null);
        assertTrue(text(page, R.id.forget_tip).contains(Ui.MOBILE));
        // A code certain to differ from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(page, R.id.forget_editview_checkcode, "000000".equals(ApiServer.get().lastCode(Ui.MOBILE)) ? "111111" : "000000");
        click(page, R.id.forget_next);
        Ui.until("server msg", () -> "验证码错误".equals(Ui.toast()));
        // Still on step 2: the step-3 password field does not exist yet.
        assertTrue(page.findViewById(R.id.forget_new_password) == null);

        type(page, R.id.forget_editview_checkcode, ApiServer.get().lastCode(Ui.MOBILE));
        click(page, R.id.forget_next);
        Ui.until("step 3", () -> page.findViewById(R.id.forget_new_password) != null);
        click(page, R.id.forget_finish);
        assertEquals("密码不能为空", error(page, R.id.forget_new_password));
        type(page, R.id.forget_new_password, "new789");
        click(page, R.id.forget_finish);
        // The confirm field gets the same empty-password error as the first field once the first
        // is filled.
        assertEquals("密码不能为空", error(page, R.id.forget_new_confirm));
        type(page, R.id.forget_new_confirm, "new780");
        click(page, R.id.forget_finish);
        // Mismatched passwords are reported as a toast, and the page stays open.
        Ui.until("server msg", () -> "两次密码输入不一致".equals(Ui.toast()));
        assertFalse(page.isFinishing());
        // After every refused attempt the original password still logs in.
        assertEquals(1, post("/mobile/user/login", "mobile", Ui.MOBILE, "password", "123456").getInt("status"));
    }

    // ---- change password

    @Test
    public void changePasswordFromSettings() throws Exception {
        MenuActivity page = editPasswordPage();
        type(page, R.id.edit_password_1, "123456");
        type(page, R.id.edit_password_2, "abc789");
        type(page, R.id.edit_password_3, "abc789");
        click(page, R.id.edit_password_save);
        Ui.until("changed", page::isFinishing);
        assertEquals("密码更新成功", Ui.toast());
        // The old password now gets status 0 and the new one status 1.
        assertEquals(0, post("/mobile/user/login", "mobile", Ui.MOBILE, "password", "123456").getInt("status"));
        assertEquals(1, post("/mobile/user/login", "mobile", Ui.MOBILE, "password", "abc789").getInt("status"));
    }

    @Test
    public void changePasswordChecksFieldsAndTheOldPassword() throws Exception {
        MenuActivity page = editPasswordPage();
        click(page, R.id.edit_password_save);
        // Fields are checked in order, so each click reports the first field still empty.
        assertEquals("请输入原密码", error(page, R.id.edit_password_1));
        type(page, R.id.edit_password_1, "000000");
        click(page, R.id.edit_password_save);
        assertEquals("请输入新密码", error(page, R.id.edit_password_2));
        type(page, R.id.edit_password_2, "abc789");
        click(page, R.id.edit_password_save);
        assertEquals("请输入新密码", error(page, R.id.edit_password_3));
        type(page, R.id.edit_password_3, "abc780");
        click(page, R.id.edit_password_save);
        assertEquals("两次密码输入不一致", Ui.toast()); // the page's own check, before any request

        type(page, R.id.edit_password_3, "abc789");
        click(page, R.id.edit_password_save);
        // Only the server knows the old password is wrong; its message comes back as a toast and
        // the page stays open.
        Ui.until("server msg", () -> "原密码错误".equals(Ui.toast()));
        assertFalse(page.isFinishing());
        // The refused change left the original password in place.
        assertEquals(1, post("/mobile/user/login", "mobile", Ui.MOBILE, "password", "123456").getInt("status"));
    }

    // ---- log out

    @Test
    public void logoutEndsTheSessionAndTheNextStartOpensLogin() throws Exception {
        HomeActivity home = Ui.home();
        // Read before logging out, because logout deletes the row that holds it.
        String token = rows().getJSONObject(0).getString("token");
        MenuActivity settings = settings(home);
        click(settings, R.id.login_out);
        // Logout finishes both the settings page and the home behind it.
        assertTrue(home.isFinishing() && settings.isFinishing());
        assertEquals(0, rows().length());
        // The logout request reaches the server asynchronously; after it, getInfo answers -1 for
        // the old token.
        Ui.until("token revoked", () -> post("/mobile/user/getInfo", "token", token).getInt("status") == -1);
        // With no stored row, MainActivity's start chooses the login screen.
        assertEquals(LoginActivity.class.getName(), MainActivityTest.start().getComponent().getClassName());
    }

    @Test
    public void logoutRefusedByTheServerStillLogsOutHere() throws Exception {
        // Ui.home() gives a logged-in home, so one LOGIN_INFO row exists here.
        HomeActivity home = Ui.home();
        post("/mobile/user/logout", "token", rows().getJSONObject(0).getString("token")); // ended elsewhere
        MenuActivity settings = settings(home);
        click(settings, R.id.login_out);
        // The server refuses the logout because the token is already ended, yet the app still
        // closes home and clears its row.
        Ui.until("server msg", () -> "请先登录".equals(Ui.toast()));
        assertTrue(home.isFinishing());
        assertEquals(0, rows().length());
    }

    // ---- helpers

    /** MainActivity's start without a saved login: the login screen. */
    static LoginActivity login() {
        // The start must route to LoginActivity, which only happens when no login row is stored.
        Intent intent = MainActivityTest.start();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submitLogin(LoginActivity login, String mobile, String password) {
        type(login, R.id.login_edit_userName, mobile);
        type(login, R.id.login_edit_password, password);
        click(login, R.id.login_submit);
    }

    /** Forgot password steps 1 and 2 for the seed account; answers the page showing step 3. */
    private static MenuActivity verifiedForgetPage(LoginActivity login) {
        // Step 1 takes the mobile, step 2 the SMS code the server recorded for it; the helper
        // returns once step 3's field exists.
        click(login, R.id.login_forget_password);
        MenuActivity page = Ui.next(login, MenuActivity.class);
        type(page, R.id.forget_edit_mobile, Ui.MOBILE);
        click(page, R.id.forget_getcheckcode);
        ShadowLooper.idleMainLooper();
        click(page, R.id.forget_button_checkcode);
        Ui.until("sms", () -> ApiServer.get().lastCode(Ui.MOBILE) != null);
        type(page, R.id.forget_editview_checkcode, ApiServer.get().lastCode(Ui.MOBILE));
        click(page, R.id.forget_next);
        Ui.until("step 3", () -> page.findViewById(R.id.forget_new_password) != null);
        return page;
    }

    /** Settings from the home side menu. */
    private static MenuActivity settings(HomeActivity home) {
        // The side menu opens first; only then can its settings entry be clicked.
        click(home, R.id.home_rectangle);
        click(home, R.id.home_setting);
        return Ui.next(home, MenuActivity.class);
    }

    private static MenuActivity editPasswordPage() {
        MenuActivity settings = settings(Ui.home());
        click(settings, R.id.setting_edit_password);
        return Ui.next(settings, MenuActivity.class);
    }

    static JSONArray rows() throws Exception {
        // A new DBUtil on the application context each call, so the result reflects whatever the
        // app has written so far.
        return new DBUtil(RuntimeEnvironment.getApplication(), 1).findAll("LOGIN_INFO");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        // Null when no error is set, so an assertion on a message fails with a clear mismatch
        // rather than a NullPointerException.
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** A tap on a ClearEditView's right-hand icon. */
    static void tapIcon(TextView v) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at x = width - 1, y = 1, the last pixel column, where the right-hand
        // drawable sits.
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() - 1, 1, 0));
    }

    /** A form POST straight to the stand-in server, as another device would send it. */
    static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // fields are name, value pairs; ("token", "a b") becomes token=a+b, and an odd count would
        // throw at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The API path travels in the s query parameter rather than in the URL path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?s=" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing to the output stream of a connection with doOutput set makes HttpURLConnection
        // send a POST.
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Reading the input stream completes the request; the reply body is parsed as one JSON
        // object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
