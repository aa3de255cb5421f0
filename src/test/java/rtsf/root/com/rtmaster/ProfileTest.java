/*
 * Drives the technician profile screen against the ApiServer. Each test resets the server and may
 * first edit the stored record for Ui.MOBILE. It then opens the profile through openProfile and
 * reads the shown labels by view id. openProfile returns only once the page text holds the 工号：
 * label, so the reads that follow see the getInfo reply rather than an empty layout.
 */
package rtsf.root.com.rtmaster;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The side menu's avatar opens the technician's profile (/mobile/user/getInfo). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Starting and then resetting gives every test the same server data, whatever an earlier
        // test changed.
        ApiServer.start();
        ApiServer.get().reset();
    }

    private static MenuActivity openProfile() {
        HomeActivity home = Ui.home();
        // The avatar's click target exists only once the home screen has built its side menu, so
        // findViewById would return null before that.
        Ui.until("side menu", () -> home.findViewById(R.id.home_self_photo_click) != null);
        // The rectangle is clicked before the avatar, and only after that is the avatar's own
        // click target clicked.
        home.findViewById(R.id.home_rectangle).performClick();
        home.findViewById(R.id.home_self_photo_click).performClick();
        MenuActivity page = Ui.next(home, MenuActivity.class);
        // Waiting for the 工号： label means the profile request has been answered and rendered
        // before any label is read.
        Ui.until("profile", () -> Ui.screen(page).contains("工号："));
        return page;
    }

    private static String text(MenuActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int avatarWidth(MenuActivity page) {
        // The chained casts require a BitmapDrawable; any other kind of drawable ends the test
        // with a ClassCastException instead of a failed assertion.
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.home_self_photo)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void profileShowsTheStoredTechnician() {
        MenuActivity page = openProfile();
        assertEquals("个人资料", text(page, R.id.menu_title));
        assertEquals("张师傅", text(page, R.id.home_self_name));
        assertEquals("工号：7", text(page, R.id.work_number));
        // Each service area is followed by a space, so two areas end in a trailing space and no
        // areas give an empty string.
        assertEquals("上海市浦东新区 上海市闵行区 ", text(page, R.id.service_area));
        assertEquals("上海市浦东新区川沙路88号", text(page, R.id.address));
        assertEquals("13800000001", text(page, R.id.mobile));
        assertEquals("已认证", text(page, R.id.authentication));
        // The avatar arrives asynchronously, so the width is polled until it reaches 160 rather
        // than asserted once.
        Ui.until("avatar from the server", () -> avatarWidth(page) == 160);
    }

    @Test
    public void unverifiedTechnicianWithoutAreasOrAvatar() {
        // The returned map is the server's live record, so these puts change what the profile
        // request answers.
        Map<String, Object> u = ApiServer.get().user(Ui.MOBILE);
        u.put("authentication", "0");
        u.put("avatar_url", "");
        u.put("service_area", new JSONArray());
        u.put("username", "李师傅");
        MenuActivity page = openProfile();
        assertEquals("李师傅", text(page, R.id.home_self_name));
        assertEquals("未认证", text(page, R.id.authentication));
        assertEquals("", text(page, R.id.service_area));
        // Letting pending work settle first means the width check below is not passing merely
        // because the load has not finished yet.
        Ui.settle();
        assertNotEquals(160, avatarWidth(page));
        assertTrue(Ui.screen(page).contains("上海市浦东新区川沙路88号"));
    }
}
