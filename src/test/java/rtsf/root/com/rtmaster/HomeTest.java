package rtsf.root.com.rtmaster;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.fragment.InformationFragment;
import rtsf.root.com.rtmaster.fragment.MyProfileFragment;
import rtsf.root.com.rtmaster.fragment.MyRemainFragment;
import rtsf.root.com.rtmaster.fragment.SettingFragment;
import rtsf.root.com.rtmaster.fragment.SystemFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailCheckFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BannerDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderInfoListFragment;
import rtsf.root.com.rtmaster.util.JsInteface;
import rtsf.root.com.rtmaster.util.RedInfoImagView;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: side menu, Back, message badge, the three order lists, location reporting, advert banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Started and then reset before every test so each one sees the seeded tables.
        ApiServer.start();
        ApiServer.get().reset();
    }

    @After
    public void tearDown() {
        // A coordinate set by one test would otherwise feed the next test's location fixes.
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
    }

    /** A returning technician's home, with its side menu built (100 ms after the start). */
    private static ActivityController<HomeActivity> start() {
        // The saved login, the granted permissions and the start intent together skip the login
        // screen.
        Ui.savedLogin();
        MainActivityTest.grantAll();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, MainActivityTest.start()).setup();
        // Runs the side menu's delayed build before anything reads it.
        Ui.settle();
        return home;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, running every posted task that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sideMenuShowsTheTechnicianAndOpensItsPages() {
        HomeActivity home = start().get();
        // The side menu starts closed.
        assertFalse(home.findViewById(R.id.home_setting).isShown());
        home.findViewById(R.id.home_rectangle).performClick();
        String menu = Ui.screen(home);
        assertTrue(menu, menu.contains("张师傅\n编号A0107\n") && menu.contains("版本:2.0.12"));
        ImageView avatar = home.findViewById(R.id.home_self_photo);
        Ui.until("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() > 0);

        // The two arrays run in parallel: items[i] opens pages[i], so they must keep the same
        // order and length.
        int[] items = {R.id.home_self_photo_click, R.id.home_my_remain, R.id.home_setting, R.id.home_order,
                R.id.home_my_order, R.id.home_information};
        Class<?>[] pages = {MyProfileFragment.class, MyRemainFragment.class, SettingFragment.class,
                MyOrderFragment.class, MyOrderInfoListFragment.class, InformationFragment.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            MenuActivity page = Ui.next(home, MenuActivity.class);
            assertEquals(pages[i], page.getBf().getClass());
            if (items[i] == R.id.home_order) {
                assertEquals("更多", ((TextView) page.findViewById(R.id.menu_button)).getText().toString());
            }
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        HomeActivity home = start().get();
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A gap of exactly 2000 ms already counts as too slow.
        idle(2000); // too slow: the next Back only warns again
        ShadowToast.reset();
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The Back that leaves calls System.exit(0); this manager turns the exit into an exception
        // so the test JVM survives, and it allows every other check, including its own removal in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(home);
            fail("Back twice did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
            // Lets delayed work on the main looper run before isFinishing is read.
            idle(2000);
        }
        assertTrue(home.isFinishing());
    }

    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void messageBadgeCountsUnreadMessagesAndTheIconOpensThem() {
        ActivityController<HomeActivity> controller = start();
        HomeActivity home = controller.get();
        // The seeded tables hold two unread messages.
        assertEquals("2", badge(home));
        home.findViewById(R.id.home_message).performClick();
        assertTrue(Ui.next(home, MenuActivity.class).getBf() instanceof SystemFragment);

        for (Map<String, Object> m : ApiServer.get().table("messages")) {
            m.put("status", 1); // all read on the message pages
        }
        // Coming back to the home reloads the unread count.
        controller.pause().stop().restart().start().resume();
        Ui.until("no badge", () -> badge(home) == null);
    }

    /** The text of the one badge on the message icon, null when it has none. */
    private static String badge(HomeActivity home) {
        ViewGroup box = (ViewGroup) home.findViewById(R.id.home_message).getParent();
        String text = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof RedInfoImagView) {
                assertNull("two badges", text);
                // The badge keeps its text in a private field named text.
                text = ReflectionHelpers.getField(box.getChildAt(i), "text");
            }
        }
        return text;
    }

    @Test
    public void listsShowTheTechniciansOrdersByKindAndTabAndRowsOpenTheirPages() {
        HomeActivity home = start().get();
        assertTabs(home, R.id.install_info_fragment, "setup");
        home.findViewById(R.id.btn_update_info).performClick();
        assertTabs(home, R.id.update_info_fragment, "workSheet");
        // Switching kind hides the pager of the kind shown before.
        assertFalse(home.findViewById(R.id.install_info_fragment).findViewById(R.id.item_pager).isShown());
        home.findViewById(R.id.btn_back_info).performClick();
        XListView[] back = assertTabs(home, R.id.back_info_fragment, "returnGoods");
        assertFalse(home.findViewById(R.id.update_info_fragment).findViewById(R.id.item_pager).isShown());

        String text = Ui.screen(row(back[0], 0));
        assertTrue(text, text.contains("产品型号: ") && text.contains("退货需求人: ") && text.contains("发布时间: "));
        Intent open = tap(home, back[0], 0);
        assertEquals(BackDetailFragment.class.getName(), open.getBundleExtra("key").getString("key"));
        assertEquals(ids(back[0]).get(0), open.getStringExtra("itemId"));
        assertEquals("拒单", open.getStringExtra("buttonTitle"));
        open = tap(home, back[1], 1);
        assertEquals(BackDetailCheckFragment.class.getName(), open.getBundleExtra("key").getString("key"));
        assertEquals(ids(back[1]).get(1), open.getStringExtra("itemId"));
        assertNull(open.getStringExtra("buttonTitle"));

        home.findViewById(R.id.btn_install_info).performClick();
        Ui.settle();
        assertTrue(home.findViewById(R.id.install_info_fragment).findViewById(R.id.item_pager).isShown());
        assertFalse(home.findViewById(R.id.back_info_fragment).findViewById(R.id.item_pager).isShown());
    }

    /** The pending and in-progress pages in container hold exactly the server's orders of that kind. */
    private static XListView[] assertTabs(HomeActivity home, int container, String kind) {
        Ui.until(kind + " tab", () -> home.findViewById(container).findViewById(R.id.item_pager) != null);
        XListView[] pages = lists(home, container);
        Ui.until(kind + " lists", () -> ids(pages[0]).size() > 0 && ids(pages[1]).size() > 0);
        assertTrue(pages[0].isShown());
        // Status 1 orders belong on page 0 and status 2 orders on page 1, and only mechanic 7's
        // orders count.
        for (int status = 1; status <= 2; status++) {
            Set<String> expected = new TreeSet<>();
            for (Map<String, Object> o : ApiServer.get().table("orders")) {
                if (kind.equals(o.get("kind")) && "7".equals(String.valueOf(o.get("mechanic_id")))
                        && String.valueOf(status).equals(String.valueOf(o.get("status")))) {
                    expected.add(String.valueOf(o.get("id")));
                }
            }
            // Sets are compared, so neither row order nor repeats matter.
            assertEquals(kind + " " + status, expected, new TreeSet<>(ids(pages[status - 1])));
        }
        return pages;
    }

    private static XListView[] lists(HomeActivity home, int container) {
        ViewPager pager = home.findViewById(container).findViewById(R.id.item_pager);
        BasePageAdapter pages = (BasePageAdapter) pager.getAdapter();
        return new XListView[] {pages.getView(0).findViewById(R.id.item_listview),
                pages.getView(1).findViewById(R.id.item_listview)};
    }

    private static View row(XListView list, int position) {
        // The list wraps its rows with header and footer; the unwrapped adapter gives rows by
        // their own positions.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return rows.getView(position, null, list);
    }

    /** The order ids of a list's rows, in order (a row's view carries the same id to the page it opens). */
    private static List<String> ids(XListView list) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((JSONObject) rows.getItem(i)).optString("id"));
        }
        return ids;
    }

    /** Taps a row and returns the page it opens for a result. */
    private static Intent tap(HomeActivity home, XListView list, int position) {
        // The position is passed as the row id too.
        list.performItemClick(row(list, position), position, position);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MenuActivity.class.getName(), started.intent.getComponent().getClassName());
        // 10001 is the request code the home keeps for its order pages; the result sent back later
        // uses it too.
        assertEquals(10001, started.requestCode);
        return started.intent;
    }

    @Test
    public void listsLoadMorePageByPageAndPullToRefresh() {
        // Every seeded order becomes a pending setup order: 21 rows, loaded as pages of 10, 10 and
        // 1.
        for (Map<String, Object> o : ApiServer.get().table("orders")) {
            o.put("kind", "setup");
            o.put("status", 1);
        }
        HomeActivity home = start().get();
        XListView pending = lists(home, R.id.install_info_fragment)[0];
        Ui.until("page 1", () -> ids(pending).size() == 10);
        TextView more = footer(pending);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Ui.until("page 2", () -> ids(pending).size() == 20);
        more.performClick();
        Ui.until("page 3", () -> ids(pending).size() == 21);
        // No order repeats across the pages.
        assertEquals(21, new TreeSet<>(ids(pending)).size());
        assertEquals("a short page is the last", View.GONE, more.getVisibility());

        String accepted = ids(pending).get(0);
        // Accepting an order moves it out of the pending list; the refresh reloads only the first
        // page and shows the load-more footer again.
        ApiServer.get().order(accepted).put("status", 2);
        pull((PtrFrameLayout) pending.getParent());
        Ui.until("refreshed page 1", () -> ids(pending).size() == 10 && !ids(pending).contains(accepted));
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    private static TextView footer(XListView list) {
        // The footer is the adapter's last item.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) footer.getChildAt(0);
    }

    /** Drags the list down by 400 px and lets go (with animations off, as the header's scrolling never ends here). */
    private static void pull(PtrFrameLayout ptr) {
        // Zero close durations let the header close at once.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves from y 50 to 410 in steps of 40, ending 400 px below the touch at y 10.
        for (int y = 50; y <= 410; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    @Test
    public void eventsAndChangedOrderResultsRefreshTheListsTheyName() {
        HomeActivity home = start().get();
        XListView[] install = lists(home, R.id.install_info_fragment);
        Ui.until("lists", () -> ids(install[0]).size() == 2 && ids(install[1]).size() == 3);
        String first = ids(install[0]).get(0), second = ids(install[0]).get(1);

        ApiServer.get().order(first).put("status", 2); // accepted on its detail page, which then posts:
        // NotifyEvent(2) reloads only the in-progress list, so pending keeps its 2 rows until the
        // next event.
        EventBus.getDefault().post(new NotifyEvent(2));
        Ui.until("in progress refreshed", () -> ids(install[1]).size() == 4);
        assertEquals(2, ids(install[0]).size());
        EventBus.getDefault().post(new NotifyEvent(true, true)); // refresh the visible page
        Ui.until("pending refreshed", () -> ids(install[0]).size() == 1);

        Intent detail = tap(home, install[0], 0);
        ApiServer.get().order(second).put("status", 2);
        // Result 101 from an order page reloads both lists.
        shadowOf(home).receiveResult(detail, 10001, new Intent().putExtra("result", 101));
        Ui.until("both refreshed", () -> ids(install[0]).isEmpty() && ids(install[1]).size() == 5);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsShowsNoOrdersAndNoMessages() {
        Ui.savedLogin();
        // Resetting after the saved login makes the server forget its token, so every request is
        // refused.
        ApiServer.get().reset(); // forgets the token
        MainActivityTest.grantAll();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, MainActivityTest.start()).setup().get();
        XListView[] install = lists(home, R.id.install_info_fragment);
        Ui.until("refusals", () -> footer(install[0]).getVisibility() == View.GONE
                && footer(install[1]).getVisibility() == View.GONE);
        assertTrue(ids(install[0]).isEmpty() && ids(install[1]).isEmpty());
        assertNull(badge(home));
        // Without a known session the message icon gets no click handler.
        assertFalse(home.findViewById(R.id.home_message).hasOnClickListeners());
    }

    @Test
    public void locationGoesConvertedFirstThenRawEverySixtiethFix() throws Exception {
        // These properties feed the location fix the home receives; fixes come once a second.
        System.setProperty("baidu.location.lat", "31.2304");
        System.setProperty("baidu.location.lng", "121.4737");
        HomeActivity home = start().get();
        grantLocation(home);
        Map<String, Object> user = ApiServer.get().user(Ui.MOBILE);
        TextView province = home.findViewById(R.id.province);
        untilNow("province", () -> "上海市".equals(province.getText().toString()));
        // The first report is the fix converted to WGS84, so it differs from the raw value by a
        // few thousandths.
        assertEquals(31.2263, Double.parseDouble((String) user.get("lat")), 0.001); // WGS84
        assertEquals(121.4626, Double.parseDouble((String) user.get("lng")), 0.001);

        idle(1000); // the second fix
        untilNow("raw position", () -> "31.2304".equals(user.get("lat")) && "121.4737".equals(user.get("lng")));
        System.setProperty("baidu.location.lat", "31.3");
        // Fixes 3 to 61 are not reported, even once the position changes to 31.3.
        idle(59000); // fixes 3 to 61
        Ui.settle();
        // The map page reads the latest fix, whether or not it was reported.
        assertEquals("31.3", new JsInteface("0", "0", "").getCurrentLatitude()); // the map page's origin
        assertEquals("31.2304", user.get("lat"));
        idle(1000);
        // Fix 62, sixty after the last reported one, sends the new position.
        Ui.until("sixtieth fix posted", () -> "31.3".equals(user.get("lat")));
    }

    @Test
    public void locationOutsideTheServiceAreaStopsTheReporting() throws Exception {
        System.setProperty("baidu.location.lat", "22.5431");
        System.setProperty("baidu.location.lng", "114.0579");
        HomeActivity home = start().get();
        grantLocation(home);
        Map<String, Object> user = ApiServer.get().user(Ui.MOBILE);
        // The location client keeps its running state in a private field named started.
        untilNow("stopped by the reply", () -> !(Boolean) ReflectionHelpers.getField(home.mLocationClient, "started"));
        String wgs84 = (String) user.get("lat");
        assertFalse("22.5431".equals(wgs84));
        // Three more fixes would fall in this time; an unchanged latitude shows that none of them
        // was reported.
        idle(3000);
        Ui.settle();
        assertEquals(wgs84, user.get("lat"));
        assertNull(user.get("province"));
        assertEquals("", ((TextView) home.findViewById(R.id.province)).getText().toString());
    }

    /** Like Ui.until, but the main looper's clock stands still, so no location fix comes in between. */
    private static void untilNow(String what, Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, and idleMainLooper runs only what is due now without
        // advancing the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Answers the location permission request as the system does when it is granted. */
    private static void grantLocation(HomeActivity home) {
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The home asks for location with request code 1.
        assertEquals(1, asked.requestCode);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void bannerShowsAdvertsWithDotsScrollsAndOpensTheAdvert() {
        // The second advert loses its picture, so its page must not open a detail.
        ApiServer.get().table("adverts").get(1).remove("picture_url");
        HomeActivity home = start().get();
        ViewPager pager = home.findViewById(R.id.home_viewPage);
        LinearLayout dots = home.findViewById(R.id.banner_layout);
        Ui.until("adverts", () -> pager.getAdapter() != null);
        BasePageAdapter pages = (BasePageAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(0, lit(dots));
        ImageView first = pages.getView(0).findViewById(R.id.banner_id);
        Ui.until("advert image", () -> first.getDrawable() instanceof BitmapDrawable);
        assertFalse("no picture, no detail", pages.getView(1).findViewById(R.id.banner_id).hasOnClickListeners());

        pager.setCurrentItem(1);
        assertEquals(1, lit(dots));
        // Auto-scroll goes from the last advert back to the first.
        Ui.until("auto-scroll wraps to the first advert", () -> pager.getCurrentItem() == 0);
        assertEquals(0, lit(dots));

        first.performClick();
        MenuActivity detail = Ui.next(home, MenuActivity.class);
        assertTrue(detail.getBf() instanceof BannerDetailFragment);
        Ui.until("advert", () -> Ui.screen(detail).contains("师傅服务之星评选开始啦"));
        assertTrue(Ui.screen(detail).contains("本月服务评价满分的师傅将获得“服务之星”称号及奖励。"));
        ImageView picture = detail.findViewById(R.id.picture_url);
        Ui.until("advert picture", () -> picture.getDrawable() instanceof BitmapDrawable);
    }

    /** The index of the one lit dot. */
    private static int lit(LinearLayout dots) {
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A dot counts as lit when its drawable came from dot_true.
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.mipmap.dot_true) {
                assertEquals("two lit dots", -1, lit);
                lit = i;
            }
        }
        return lit;
    }
}
