/*
 * Robolectric tests of the start-up MainActivity: which screen it opens after privacy consent and
 * the overlay permission, and whether the version check, seen through MyApp.isShowDown, leads to
 * the update page. The ApiServer is started once for the class and reset before each test, with
 * six runtime permissions granted, so only consent, overlay access, stored login and the server's
 * version vary. start() sets up the returning-user case that two tests share.
 */
package rtsf.root.com.rtmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.util.DBUtil;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: privacy consent, permissions, overlay permission, version check with its update page, then login or home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        ApiServer.start();
    }

    @Before
    public void setUp() {
        ApiServer.get().reset();
        grantAll();
    }

    /**
     * Grants these six permissions before every test, so only the overlay permission and the
     * consent dialog stand between start-up and the next screen.
     */
    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS);
    }

    /** Runs the app from a consented start to the screen it opens, as a returning user would. */
    static Intent start() {
        // Sets the "isRead" flag in the "master" preferences, the same flag the consent test sees
        // set after confirming. commit writes it synchronously, before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("master", Context.MODE_PRIVATE)
                .edit().putBoolean("isRead", true).commit();
        // Overlay access is allowed up front, so no overlay dialog holds back the next screen.
        ShadowSettings.setCanDrawOverlays(true);
        // setup runs create through resume, so the next started activity is the one the start flow
        // chose.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksConsentAndOverlayThenOpensLoginAndTheNewVersionsUpdatePage() {
        // The server's newest version becomes 2.0.13 with its own download path. isShowDown is
        // cleared so the later condition passes only once the check sets it.
        ApiServer.get().table("app_versions").get(0).put("version", "2.0.13");
        ApiServer.get().table("app_versions").get(0).put("url", "download/rtmaster-2.0.13.apk");
        MyApp.isShowDown = false;
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        Button confirm = consent.findViewById(R.id.confirm);
        // Confirm stays disabled until the agree box is checked.
        assertFalse(confirm.isEnabled());
        ((CheckBox) consent.findViewById(R.id.agree)).setChecked(true);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(main.getSharedPreferences("master", Context.MODE_PRIVATE).getBoolean("isRead", false));

        // With overlays disallowed, a second dialog appears. Its button starts the settings screen
        // for result, and overlay access is granted before that result is delivered.
        android.app.Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        overlay.findViewById(R.id.button_only_choose).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);

        // The login screen is started only after the overlay result comes back.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Ui.until("version check", () -> MyApp.isShowDown);
        ShowUpdateActivity page = Ui.next(main, ShowUpdateActivity.class);
        assertEquals("发现新版本: 2.0.13", ((TextView) page.findViewById(R.id.show_update_info)).getText().toString());
        page.findViewById(R.id.show_update_go).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download link is the server's base address joined with the version's url field.
        assertEquals(Uri.parse("http://server.example/download/rtmaster-2.0.13.apk"), view.getData());
        assertTrue(page.isFinishing());

        shadowOf(main).clearNextStartedActivities(); // the overlay settings screen
        // A second update page built from the same intent checks cancel: it finishes and starts
        // nothing.
        ShowUpdateActivity later = Robolectric.buildActivity(ShowUpdateActivity.class, page.getIntent()).setup().get();
        later.findViewById(R.id.show_update_cancel).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void savedLoginOpensHome() throws Exception {
        // A LOGIN_INFO record holding a freshly issued token and a user id counts as a saved
        // login, so start opens HomeActivity.
        new DBUtil(RuntimeEnvironment.getApplication(), 1).insert("LOGIN_INFO",
                new JSONObject().put("token", ApiServer.get().issueToken("13800000001")).put("id", "7"));
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void noSavedLoginOpensLoginAndTheInstalledVersionNoUpdatePage() {
        // isShowDown starts true, so the condition passes only once the check sets it false. No
        // update page may be started after that.
        MyApp.isShowDown = true;
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        Ui.until("version check", () -> !MyApp.isShowDown);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
