/*
 * Robolectric tests for the settings pages, reached from the home screen's side menu or from the
 * login page. The settings() and feedbackPage() helpers chain Ui.next through each started
 * activity, asserting titles along the way. The tests cover submitting feedback and its checks,
 * showing and clearing the cache size, the about page's version, and an agreement WebView that
 * keeps tapped links inside itself. setUp resets the server, so server tables start fresh in every
 * test.
 */
package rtsf.root.com.rtmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: feedback, cache, about and agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
    }

    private static MenuActivity settings() {
        HomeActivity home = Ui.home();
        // The settings entry may not exist when home first appears. Tapping before it exists would
        // throw a NullPointerException on the lookup.
        Ui.until("side menu", () -> home.findViewById(R.id.home_setting) != null);
        home.findViewById(R.id.home_setting).performClick();
        return Ui.next(home, MenuActivity.class);
    }

    private static MenuActivity feedbackPage() {
        MenuActivity settings = settings();
        settings.findViewById(R.id.setting_user_back).performClick();
        MenuActivity page = Ui.next(settings, MenuActivity.class);
        // The title-bar button doubles as the submit button, so the tests submit by tapping
        // menu_button.
        assertEquals("用户反馈", text(page, R.id.menu_title));
        assertEquals("提交", text(page, R.id.menu_button));
        return page;
    }

    private static String text(android.app.Activity page, int id) {
        // Assumes the view is a TextView; any other view type throws ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static AlertDialog thanks() {
        // The reply dialog only appears after the request returns. The wait checks both the
        // dialog's type and that it is showing, because an older dialog may still be the latest
        // one.
        Ui.until("reply dialog", () -> Ui.dialog() instanceof AlertDialog && Ui.dialog().isShowing());
        return (AlertDialog) Ui.dialog();
    }

    @Test
    public void feedbackIsSentAndStored() {
        MenuActivity page = feedbackPage();
        page.findViewById(R.id.userback_checkbox_3).performClick();
        ((EditText) page.findViewById(R.id.back_content)).setText("扫码页偶尔闪退");
        ((EditText) page.findViewById(R.id.back_mobile)).setText("13900000002");
        page.findViewById(R.id.menu_button).performClick();
        AlertDialog reply = thanks();
        assertEquals("感谢您的反馈，我们会尽快处理", shadowOf(reply).getMessage().toString());
        // Index 0 is this submission, since setUp left the table empty. The mechanic id is the
        // string "7" of the login saved by Ui.home, whose values are stored as strings.
        Map<String, Object> f = ApiServer.get().table("feedbacks").get(0);
        assertEquals(3, f.get("type"));
        assertEquals("7", f.get("mechanic_id"));
        assertEquals("扫码页偶尔闪退", f.get("content"));
        assertEquals("13900000002", f.get("contact"));
        // The negative button of the reply dialog closes the feedback page as well.
        reply.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.settle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackNeedsOneTypeAndALiveLogin() {
        MenuActivity page = feedbackPage();
        TextView submit = page.findViewById(R.id.menu_button);
        submit.performClick();
        assertEquals("请选择反馈类型", Ui.toast());

        CheckBox one = page.findViewById(R.id.userback_checkbox_1);
        CheckBox two = page.findViewById(R.id.userback_checkbox_2);
        one.performClick();
        two.performClick();
        // Choosing a second type unchecks the first, so only one type can be selected at a time.
        assertFalse(one.isChecked());
        assertTrue(two.isChecked());
        two.performClick(); // a second tap takes the choice back
        // Clearing the toasts ensures the next assertion reads a toast raised by this tap, not the
        // earlier one.
        ShadowToast.reset();
        submit.performClick();
        assertEquals("请选择反馈类型", Ui.toast());
        // Any request is given time to finish, so an empty table really means nothing was sent.
        Ui.settle();
        assertTrue(ApiServer.get().table("feedbacks").isEmpty());

        one.performClick();
        ApiServer.get().reset(); // the saved token is no longer known
        submit.performClick();
        Ui.until("refusal", () -> "请先登录".equals(Ui.toast()));
        assertTrue(ApiServer.get().table("feedbacks").isEmpty());
        // Refused for a lost login, the page stays open.
        assertFalse(page.isFinishing());
    }

    private static void empty(File dir) {
        // Deletes the contents recursively but keeps the directory itself. listFiles returns null
        // for a missing directory, which would throw here.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                empty(f);
            }
            assertTrue(f.delete());
        }
    }

    @Test
    public void cacheSizeIsShownAndClearedAndAboutUsOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both cache directories are emptied so that the displayed size counts only the two files
        // written below.
        empty(app.getCacheDir());
        empty(app.getExternalCacheDir());
        File images = new File(app.getCacheDir(), "images");
        images.mkdirs();
        File picture = new File(images, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[1536]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "b.tmp"))) {
            out.write(new byte[1024]);
        }
        MenuActivity settings = settings();
        assertEquals("版本  2.0.12", text(settings, R.id.version));
        TextView size = settings.findViewById(R.id.setting_clear_cache);
        // 1536 + 1024 = 2560 bytes, and 2560 / 1024 shows as 2.50KB.
        assertEquals("2.50KB", size.getText().toString());
        size.performClick();
        assertEquals("清理完成", Ui.toast());
        // An empty cache is shown in a different format, 0K, not 0.00KB.
        assertEquals("0K", size.getText().toString());
        assertFalse(picture.exists());
        // Clearing removes the files but keeps the cache directory.
        assertTrue(app.getCacheDir().isDirectory());

        settings.findViewById(R.id.setting_about_us).performClick();
        MenuActivity about = Ui.next(settings, MenuActivity.class);
        assertEquals("关于我们", text(about, R.id.menu_title));
        assertEquals("2.0.12", text(about, R.id.version));
    }

    @Test
    public void agreementPageShowsTheRemoteAgreementAndKeepsLinksInside() {
        // The agreement is reached from the login page's register link, so no saved login is
        // needed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_regeister).performClick();
        MenuActivity register = Ui.next(login, MenuActivity.class);
        register.findViewById(R.id.protocol).performClick();
        MenuActivity page = Ui.next(register, MenuActivity.class);
        assertEquals("注册协议", text(page, R.id.menu_title));
        WebView web = page.findViewById(R.id.regeister_protocol);
        assertEquals("http://company.example/Desktop/Notice_agreement.html", shadowOf(web).getLastLoadedUrl());
        // The WebViewClient claims the link by returning true and loads it into the same WebView,
        // as the next assertion shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://company.example/privacy.html"));
        assertEquals("http://company.example/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
