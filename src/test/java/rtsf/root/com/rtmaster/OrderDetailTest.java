/*
 * Robolectric tests that open order detail pages from the home lists and check both what those
 * pages show and what the local ApiServer records after accept, refuse, postpone and cancel. Each
 * test starts from freshly reset orders and a new home activity. The helpers kind, row, open and
 * option find a visible list row, tap it and build whichever page it started. The tests then edit
 * the server's order maps through order() to act out changes made elsewhere after a page has
 * loaded. Results travel back to the parent page only when back() hands them over.
 */
package rtsf.root.com.rtmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.util.JsInteface;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order detail pages and the decisions on an order: accept, refuse, postpone, cancel; tracking, map, calls, media. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Built again in setUp. Every row lookup, list read and tap that starts a page goes through
     * this activity.
     */
    private HomeActivity home;
    /**
     * Controller of the page most recently built by open; each call replaces it.
     */
    private ActivityController<MenuActivity> page;

    @Before
    public void setUp() {
        ApiServer.start();
        // The reset runs before every test, so status, mechanic_id and remark edits made by one
        // test do not reach the next.
        ApiServer.get().reset();
        // Home is built after the reset because its lists are loaded from the server.
        home = Ui.home();
    }

    @Test
    public void pendingRowsOpenTheDetailPageOfTheirKind() {
        // No kind() call is needed here because order 101 is in the list shown by default, the
        // install list.
        MenuActivity setup = open("101");
        assertEquals("接单详情", text(setup, R.id.menu_title));
        assertEquals("拒单", text(setup, R.id.menu_button));
        assertEquals("上海市浦东新区张江路100弄3号1202室", text(setup, R.id.address));
        // The expected date is tomorrow, computed at run time, so the check follows the seeded
        // order's date from day to day.
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "    10:00",
                text(setup, R.id.setup_time));
        assertEquals("100.00  (特殊费用0.00)", text(setup, R.id.price));
        assertEquals("赠品：颈枕一个", text(setup, R.id.tv_order_zengping));
        assertEquals("无", text(setup, R.id.delay_remark));
        // row() only searches visible lists, so home must show the repair lists before 201 can be
        // opened.
        kind(R.id.btn_update_info);
        MenuActivity repair = open("201");
        assertEquals("卫先生", text(repair, R.id.name));
        assertEquals("客户反映按摩椅开机后无反应", text(repair, R.id.abstract_));
        assertEquals("YT202015566", text(repair, R.id.track_no));
        kind(R.id.btn_back_info);
        MenuActivity back = open("301");
        assertEquals("七天无理由退货", text(back, R.id.return_reason));
        assertEquals("13700000012", text(back, R.id.return_mobile));
    }

    @Test
    public void anIntentWithIdAndKindOpensTheSamePages() {
        // Each case gives the "str" kind extra, the "IntenId" id extra and a text the page must
        // show. The "msg" kind opens a message, which has its own title.
        String[][] cases = {{"setup", "102", "李女士"}, {"worksheet", "202", "蒋女士"}, {"returngoods", "302", "许先生"},
                {"msg", "1", "标题:新工单提醒"}};
        MenuActivity shown = null;
        for (String[] c : cases) {
            Intent intent = new Intent(home, MenuActivity.class).putExtra("IntenId", c[1]).putExtra("str", c[0]);
            // The page is built from the intent alone, with no row tap, so the test shows that
            // these two extras are enough for it to load.
            shown = shows(Robolectric.buildActivity(MenuActivity.class, intent).setup().get(), c[2]);
            assertEquals(c[0].equals("msg") ? "消息详情" : "接单详情", text(shown, R.id.menu_title));
        }
        // Coming back from a page the detail page opened (the map) reaches that page.
        MenuActivity repair = shows(Robolectric.buildActivity(MenuActivity.class, new Intent(home, MenuActivity.class)
                .putExtra("IntenId", "202").putExtra("str", "worksheet")).setup().get(), "蒋女士");
        // The map icon starts a page. Giving a cancelled result back from it must leave the detail
        // page open.
        repair.findViewById(R.id.iv_ditu).performClick();
        shadowOf(repair).receiveResult(shadowOf(repair).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(repair.isFinishing());
    }

    @Test
    public void acceptingMovesTheInstallToInProgressAndRefreshesHome() {
        MenuActivity detail = open("101");
        detail.findViewById(R.id.install_save).performClick();
        // Ui.until polls, because the page finishes only after the server has answered the accept.
        Ui.until("accepted", detail::isFinishing);
        assertEquals(2, status("101"));
        // The in-progress list, index 1, updates before any result is returned. The pending list
        // changes only after back() delivers the page's result.
        Ui.until("NotifyEvent refreshed the in-progress page", () -> ids(1).contains("101"));
        back(home, detail);
        Ui.until("result 101 refreshed the pending page", () -> !ids(0).contains("101"));
    }

    @Test
    public void acceptChecksTheLoadedStatusAndTheServerChecksTheTechnician() {
        // Each case pairs a status written to the server with the toast expected. Only status 1,
        // restored below, can be accepted.
        String[][] cases = {{"0", "订单已经取消"}, {"2", "订单已经接单"}, {"3", "订单已经完成"}};
        for (String[] c : cases) {
            // The list row still carries status 1. The detail page loads the order afresh, so it
            // sees the new status and refuses without changing anything.
            order("101").put("status", Integer.parseInt(c[0])); // changed after the list was loaded
            MenuActivity detail = open("101");
            assertEquals(c[1], answer(detail.findViewById(R.id.install_save)));
            assertFalse(detail.isFinishing());
        }
        order("101").put("status", 1);
        MenuActivity detail = open("101");
        // This change comes after the page loaded, so only the server can catch it. It answers
        // with the not-found toast and the status stays 1.
        order("101").put("mechanic_id", "8"); // given to another technician meanwhile
        assertEquals("订单不存在", answer(detail.findViewById(R.id.install_save)));
        assertFalse(detail.isFinishing());
        assertEquals(1, status("101"));
    }

    @Test
    public void repairAndReturnPagesStayOnARefusalAndCloseWithTheResultOnAccept() {
        // Each case pairs an order with the home button of its kind. The view id is kept as a
        // String so it fits the table, and is parsed back before use.
        String[][] cases = {{"301", String.valueOf(R.id.btn_back_info)}, {"201", String.valueOf(R.id.btn_update_info)}};
        for (String[] c : cases) {
            kind(Integer.parseInt(c[1]));
            MenuActivity detail = open(c[0]);
            // Giving the order to technician 8 makes the server refuse. Putting back 7 lets the
            // same tap on the same page succeed.
            order(c[0]).put("mechanic_id", "8");
            assertEquals("订单不存在", answer(detail.findViewById(R.id.install_save)));
            assertFalse(detail.isFinishing());
            order(c[0]).put("mechanic_id", "7");
            detail.findViewById(R.id.install_save).performClick();
            // Finishing waits for the server's reply, so the page is still open straight after the
            // tap.
            assertFalse(detail.isFinishing()); // waits for the answer
            Ui.until("accepted", detail::isFinishing);
            assertEquals(2, status(c[0]));
            back(home, detail);
            Ui.until("result 101 refreshed the pending page", () -> !ids(0).contains(c[0]));
        }
    }

    @Test
    public void refusingFromTheRowSendsTheChosenReasonAndReleasesTheOrder() {
        // tv_judan is the refusal option on the row's choice sheet. The radio child at index 1 is
        // the reason that the server records as the first refusal below.
        ShadeActivity sheet = option("102", R.id.tv_judan);
        ((RadioGroup) sheet.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        ((EditText) sheet.findViewById(R.id.back_content)).setText("当天已排满");
        assertEquals("操作成功", answer(sheet.findViewById(R.id.sure)));
        assertTrue(sheet.isFinishing());
        // The sheet returns result 101, the code the tests pair with refreshing the pending list.
        assertEquals(101, shadowOf(sheet).getResultIntent().getIntExtra("result", 0));
        // A refusal releases the order: the server clears its technician.
        assertNull(order("102").get("mechanic_id"));
        Map<?, ?> refusal = (Map<?, ?>) ((List<?>) order("102").get("refusals")).get(0);
        assertEquals("时间冲突", refusal.get("reason"));
        assertEquals("当天已排满", refusal.get("explain"));
    }

    @Test
    public void refusingFromTheTitleButtonClosesThePageAndRefreshesHome() {
        kind(R.id.btn_update_info);
        MenuActivity detail = open("201");
        detail.findViewById(R.id.menu_button).performClick();
        // Here the refusal sheet is started by the detail page, not by home, so results pass back
        // in two steps.
        ShadeActivity sheet = Ui.next(detail, ShadeActivity.class);
        ((RadioGroup) sheet.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        assertEquals("操作成功", answer(sheet.findViewById(R.id.sure)));
        assertNull(order("201").get("mechanic_id"));
        // The sheet's result reaches the detail page first, which then finishes. Its own result
        // then reaches home.
        back(detail, sheet);
        assertTrue(detail.isFinishing());
        back(home, detail);
        Ui.until("pending repairs refreshed", () -> !ids(0).contains("201"));
        // Only the refused order leaves the list; 202 of the same kind stays.
        assertTrue(ids(0).contains("202"));
    }

    @Test
    public void refusingNeedsAReasonAndAnOrderStillMine() {
        MenuActivity detail = open("101");
        detail.findViewById(R.id.menu_button).performClick();
        ShadeActivity sheet = Ui.next(detail, ShadeActivity.class);
        View sure = sheet.findViewById(R.id.sure);
        // Tapping confirm with no reason selected gives the choose-reason toast.
        assertEquals("请选择据单原因", answer(sure));
        ((RadioGroup) sheet.findViewById(R.id.radioGroup)).getChildAt(3).performClick();
        order("101").put("mechanic_id", "8");
        // With a reason chosen but the order given to another technician, the server refuses.
        // Nothing is recorded and the sheet stays open.
        assertEquals("订单不存在", answer(sure));
        assertFalse(sheet.isFinishing());
        assertNull(order("101").get("refusals"));
    }

    @Test
    public void postponingRecordsTheRemarkThatTheDetailPageShows() {
        // tv_yq is the postpone option.
        ShadeActivity sheet = option("101", R.id.tv_yq);
        ((EditText) sheet.findViewById(R.id.back_content)).setText("客户出差，改到下周三");
        assertEquals("操作成功", answer(sheet.findViewById(R.id.sure)));
        assertEquals(101, shadowOf(sheet).getResultIntent().getIntExtra("result", 0));
        // Postponing keeps the order pending, status 1.
        assertEquals(1, status("101"));
        // Reopening shows the saved remark where "无" appeared before.
        assertEquals("客户出差，改到下周三", text(open("101"), R.id.delay_remark));
    }

    @Test
    public void customerCancellationAndRefusalOnArrivalCancelTheOrder() {
        // Each case holds the order, the del_reason code expected for its option, and the
        // explanation typed. Status 0 is the same status that accept rejects as cancelled.
        String[][] cases = {{"201", "1", "客户已自行修好"}, {"301", "2", "客户到货拒收"}};
        kind(R.id.btn_update_info);
        ShadeActivity sheet = option("201", R.id.tv_kfqx);
        for (String[] c : cases) {
            ((EditText) sheet.findViewById(R.id.back_content)).setText(c[2]);
            assertEquals("操作成功", answer(sheet.findViewById(R.id.sure)));
            assertTrue(sheet.isFinishing());
            assertEquals(0, status(c[0]));
            assertEquals(c[1], order(c[0]).get("del_reason"));
            assertEquals(c[2], order(c[0]).get("del_explain"));
            // At the end of each pass home switches to the return lists and the arrival-refusal
            // sheet for 301 is opened for the next pass.
            kind(R.id.btn_back_info);
            sheet = option("301", R.id.tv_dhjj);
        }
    }

    @Test
    public void theTextSheetsNeedTextAndAnOrderStillOpen() {
        // 104 is an in-progress row, which shows that such rows also offer the choice sheet.
        ShadeActivity sheet = option("104", R.id.tv_yq); // an in-progress row
        EditText text = sheet.findViewById(R.id.back_content);
        // Text of spaces only counts as empty, so the check trims the input.
        text.setText("   ");
        assertEquals("请输入内容", answer(sheet.findViewById(R.id.sure)));
        // Status 3 means finished, the same status accept rejects. The remark is then refused and
        // never stored.
        order("104").put("status", 3);
        text.setText("改到明天");
        assertEquals("订单已经完成", answer(sheet.findViewById(R.id.sure)));
        assertFalse(sheet.isFinishing());
        assertNull(order("104").get("delay_remark"));
    }

    @Test
    public void theLogisticsRowOpensTrackingWithTheNumberAndCarrier() {
        MenuActivity setup = open("101");
        setup.findViewById(R.id.ly_order_wuliu).performClick();
        WuliuActivity tracking = Ui.next(setup, WuliuActivity.class);
        // The tracking page gets both the number and the carrier named for it.
        assertEquals("SF1010188123", text(tracking, R.id.wuliu_no));
        assertEquals("顺丰速运", text(tracking, R.id.wuliu_company));
        kind(R.id.btn_update_info);
        MenuActivity repair = open("201");
        repair.findViewById(R.id.ly_order_wuliu).performClick();
        tracking = Ui.next(repair, WuliuActivity.class);
        assertEquals("YT202015566", text(tracking, R.id.wuliu_no));
        assertEquals("圆通速递", text(tracking, R.id.wuliu_company));
        // With no tracking number the page shows "无", and tapping the row starts nothing.
        order("202").put("track_no", null);
        MenuActivity none = open("202");
        assertEquals("无", text(none, R.id.track_no));
        none.findViewById(R.id.ly_order_wuliu).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void theMapRoutesFromTheCurrentPositionToTheCustomer() {
        // The current position the map gets comes from these properties, as the later checks on
        // the current coordinates show. The finally block clears them for other tests.
        System.setProperty("baidu.location.lat", "31.2304");
        System.setProperty("baidu.location.lng", "121.4737");
        try {
            // Request code 1 with the fine-location grant is the answer home waits for before it
            // starts locating.
            home.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[] {PackageManager.PERMISSION_GRANTED}); // the system's answer starts the location stand-in
            // 1100 ms of main-looper time is enough for the second position report.
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // its second report gives the position
            MenuActivity detail = open("101");
            detail.findViewById(R.id.iv_ditu).performClick();
            MenuActivity map = Ui.next(detail, MenuActivity.class);
            assertEquals("导航", text(map, R.id.menu_title));
            assertEquals("上海市浦东新区张江路100弄3号1202室", text(map, R.id.toAddress));
            WebView web = map.findViewById(R.id.baidumap);
            assertEquals("file:///android_asset/baidumap.html", shadowOf(web).getLastLoadedUrl());
            JsInteface js = (JsInteface) shadowOf(web).getJavascriptInterface("BaiduView");
            // The destination is the customer's coordinates; the current position is the pair of
            // property values.
            assertEquals("31.2035,121.5905", js.getLatitude() + "," + js.getLongitude());
            assertEquals("31.2304,121.4737", js.getCurrentLatitude() + "," + js.getCurrentLongitude());
            String route = "http://api.map.baidu.com/direction?origin=31.2304,121.4737&destination=31.2035,121.5905";
            // Returning true means the WebView does not load the route link itself. The last
            // loaded URL stays the map page and the link opens in a browser.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, route)); // the page's route link
            assertEquals("file:///android_asset/baidumap.html", shadowOf(web).getLastLoadedUrl()); // not with the bridge
            assertEquals(route, shadowOf(map).getNextStartedActivity().getDataString()); // but in the browser
            map.findViewById(R.id.goBaiduMap).performClick();
            // With no map app installed, the navigate button opens a browser URL that adds driving
            // mode and the app's package as the source.
            Intent browser = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://api.map.baidu.com/direction?origin=31.2304,121.4737&destination=31.2035,121.5905"
                    + "&mode=driving&region=北京&output=html&src=rtsf.root.com.rtmaster", browser.getDataString());
            PackageInfo baiduMap = new PackageInfo();
            baiduMap.packageName = "com.baidu.BaiduMap";
            // Once the map app's package is installed, the same button sends a baidumap scheme URI
            // instead.
            shadowOf(map.getPackageManager()).installPackage(baiduMap);
            map.findViewById(R.id.goBaiduMap).performClick();
            assertEquals("baidumap://map/direction?destination=31.2035,121.5905&mode=driving",
                    shadowOf(map).getNextStartedActivity().getDataString());
        } finally {
            System.clearProperty("baidu.location.lat");
            System.clearProperty("baidu.location.lng");
        }
    }

    @Test
    public void contactsAreDialledAndTheRepairMediaPreviewed() {
        kind(R.id.btn_update_info);
        // With no salesman number, tapping that field starts nothing.
        order("201").put("salesman_mobile", null);
        // The query suffix is dropped when the preview opens: the viewer gets the URL without
        // "?size=big".
        order("202").put("situation_picture", "http://api.example/img/situation202.png?size=big");
        order("201").put("situation_picture", "http://api.example/img/situation201b.mp4"); // a video too
        // The first video gets no frame (null) and the second a blue one. Previewing must not
        // crash on the first, and iv_img fills from the second.
        Ui.video("http://api.example/img/situation201.mp4", null);
        Ui.video("http://api.example/img/situation201b.mp4", Color.BLUE);
        // A one-slot array, so the lambda can hand the page back out.
        MenuActivity[] shown = new MenuActivity[1];
        assertEquals("an unreachable video leaves its preview empty", Collections.emptyList(), Ui.crashes(() -> {
            shown[0] = open("201");
            Ui.until("the other video's first frame", () -> ((ImageView) shown[0].findViewById(R.id.iv_img)).getDrawable() != null);
        }));
        MenuActivity video = shown[0];
        video.findViewById(R.id.mobile).performClick();
        Intent dial = shadowOf(video).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the customer's number; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345611", dial.getDataString());
        video.findViewById(R.id.sales_mobile).performClick();
        assertNull(shadowOf(video).getNextStartedActivity());
        video.findViewById(R.id.rl_video).performClick();
        PlayVideoActivity player = Ui.next(video, PlayVideoActivity.class);
        assertEquals("http://api.example/img/situation201.mp4",
                shadowOf((android.widget.VideoView) player.findViewById(R.id.play_video_view)).getVideoURIString());
        MenuActivity photo = open("202");
        photo.findViewById(R.id.rl_img).performClick();
        LookImageActivity look = Ui.next(photo, LookImageActivity.class);
        assertEquals(Collections.singletonList("http://api.example/img/situation202.png"),
                look.getIntent().getStringArrayListExtra("photos"));
        assertEquals("1/1", text(look, R.id.look_image_index));
    }

    // ---- helpers

    private static Map<String, Object> order(String id) {
        // Returns the server's live map for the order. A put on it changes what the app loads
        // next.
        return ApiServer.get().order(id);
    }

    private static int status(String id) {
        // String.valueOf then parse reads the status the same way whether it is stored as a number
        // or a string.
        return Integer.parseInt(String.valueOf(order(id).get("status")));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shows the lists of one kind (the install / repair / return buttons). */
    private void kind(int button) {
        home.findViewById(button).performClick();
        // Lets the lists of the new kind load before any row is looked up.
        Ui.settle();
    }

    /** The shown order lists of home: pending, then in progress. */
    private List<ListView> lists() {
        // Lists are collected in layout order, which puts the pending list at index 0 and the
        // in-progress list at index 1.
        List<ListView> found = new ArrayList<>();
        collect(home.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<ListView> found) {
        // An invisible view hides its whole subtree, so the lists of kinds not shown are never
        // counted.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk does not go inside a ListView; its rows are read through the adapter instead.
        if (v instanceof ListView) {
            found.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static List<JSONObject> items(ListView list) {
        ListAdapter a = list.getAdapter();
        // The wrapped adapter's positions skip header rows, so index i here is the i-th order.
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            items.add((JSONObject) a.getItem(i));
        }
        return items;
    }

    private List<String> ids(int list) {
        List<String> ids = new ArrayList<>();
        for (JSONObject item : items(lists().get(list))) {
            // An item with no id gives an empty string, which matches no order id.
            ids.add(item.optString("id"));
        }
        return ids;
    }

    /** Builds the order's row in its list and, when tap is set, taps it. */
    private View row(String id, boolean tap) {
        for (ListView l : lists()) {
            List<JSONObject> items = items(l);
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).optString("id"))) {
                    // The list adapter counts headers first, so the row's position is shifted by
                    // the header count. The view built here is not attached to the list.
                    View row = l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
                    if (tap) {
                        l.performItemClick(row, i, i);
                    }
                    return row;
                }
            }
        }
        // Reached when no visible list holds the order, for example when kind() was not called for
        // it.
        throw new AssertionError("no row of order " + id);
    }

    /** Taps the order's row and returns its detail page once loaded. */
    private MenuActivity open(String id) {
        row(id, true);
        // Robolectric only records the started intent, so the page is built from the intent home
        // recorded.
        page = Robolectric.buildActivity(MenuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The order's model text appears only once the page has loaded that order.
        return shows(page.get(), order(id).get("model").toString());
    }

    private static <T extends Activity> T shows(T activity, String text) {
        // Moves the clock 20 ms, past the 10 ms load delay, then polls until the text shows.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the pages load after 10 ms
        Ui.until("page shows " + text, () -> Ui.screen(activity).contains(text));
        return activity;
    }

    /** Opens the row's choice sheet, taps an option there and returns the sheet that option opens. */
    private ShadeActivity option(String id, int option) {
        // Taps the row's cancel button, not the row itself, which opens the choice sheet.
        row(id, false).findViewById(R.id.item_cancel).performClick();
        ShadeActivity choices = Ui.next(home, ShadeActivity.class);
        choices.findViewById(option).performClick();
        // The choice sheet closes itself once the option has started the next sheet.
        assertTrue(choices.isFinishing());
        return Ui.next(choices, ShadeActivity.class);
    }

    /** Taps and returns the toast it leads to. */
    private static String answer(View button) {
        // Waiting for a different toast object, not different text, still catches a reply whose
        // text matches the previous toast.
        Toast before = ShadowToast.getLatestToast();
        button.performClick();
        Ui.until("a reply", () -> ShadowToast.getLatestToast() != before);
        return Ui.toast();
    }

    /** Hands the finished child's result to the activity that started it. */
    private static void back(Activity parent, Activity child) {
        // The child's own start intent is passed as the request, so the parent's result handler
        // sees the request it made.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }
}
