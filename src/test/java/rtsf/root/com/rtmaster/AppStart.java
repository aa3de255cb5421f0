/*
 * Walks the app's first run end to end and prints each screen as Ui.screen renders it. The privacy
 * dialog is accepted, and the overlay-permission dialog is answered by simulating the settings
 * page returning with the permission granted. Then the seed account logs in and home is printed
 * once its side menu has settled. Nothing is asserted.
 */
package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the stand-in server and MainActivity under Robolectric, printing each screen.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String title, String screen) {
        System.out.println("\n===== " + title + " =====\n" + screen);
    }

    @Test
    public void run() {
        ApiServer.start();
        MainActivityTest.grantAll();
        // Overlay permission starts off so MainActivity shows its overlay dialog after consent.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        show("MainActivity: privacy dialog", Ui.screen(consent.getWindow().getDecorView()));
        ((CheckBox) consent.findViewById(R.id.agree)).setChecked(true);
        consent.findViewById(R.id.confirm).performClick();
        Dialog overlay = ShadowDialog.getLatestDialog();
        show("MainActivity: overlay permission", Ui.screen(overlay.getWindow().getDecorView()));
        overlay.findViewById(R.id.button_only_choose).performClick();
        // The settings request is captured and the permission turned on before the result is
        // delivered, as if the user granted it there.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Ui.settle();

        LoginActivity login = Ui.next(main, LoginActivity.class);
        show("LoginActivity", Ui.screen(login));
        ((EditText) login.findViewById(R.id.login_edit_userName)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // The login screen finishing is the sign that the server accepted the login.
        Ui.until("login", login::isFinishing);

        HomeActivity home = Ui.next(login, HomeActivity.class);
        Ui.settle();
        show("HomeActivity", Ui.screen(home));
    }
}
