package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.MessageFragment;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.RedInfoImagView;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System messages (badge, all / unread lists, detail), the legacy message list. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Unlike MainActivityTest, this class starts the server per test. Reset puts the message table
     * back, so the read states asserted below start fresh.
     */
    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
    }

    /** The started activity with its controller, so that it can be stopped and shown again. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The class is checked before building, so a wrong target fails here and not inside setup.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Collects the "text" field of every RedInfoImagView under v, depth first in child order. The
     * field is read by reflection. Callers compare the result with a one-element list, so exactly
     * one badge is expected on screen.
     */
    private static List<String> badges(View v) {
        List<String> found = new ArrayList<>();
        if (v instanceof RedInfoImagView) {
            found.add(ReflectionHelpers.<String>getField(v, "text"));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(badges(((ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }

    /** The rows a list holds, each as its texts on one line. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Footers sit after the items in the adapter, so they are cut from the end. Header views
        // are not expected: any would be counted as rows.
        for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(Ui.screen(a.getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    /**
     * Ids are compared as strings because rows may hold them as numbers (see the int put below).
     * Returns null when no row has the id.
     */
    private static Map<String, Object> message(String id) {
        for (Map<String, Object> m : ApiServer.get().table("messages")) {
            if (id.equals(String.valueOf(m.get("id")))) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void openingAMessageMarksItReadAndTheBadgeDrops() {
        Ui.savedLogin();
        MainActivityTest.grantAll();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, MainActivityTest.start()).setup();
        // The seed holds two unread messages for this user.
        Ui.until("badge", () -> badges(home.get().getWindow().getDecorView()).equals(Collections.singletonList("2")));

        home.get().findViewById(R.id.home_message).performClick();
        // The home screen is stopped as a covering screen would stop it. Its restart below is what
        // brings the badge from 2 down to 1.
        home.pause().stop();
        ActivityController<MenuActivity> list = next(home.get(), MenuActivity.class);
        ListView all = list.get().findViewById(R.id.item_listview);
        Ui.until("all messages", () -> rows(all).size() == 4);
        assertEquals("标题:新工单提醒(未读) 发件人:调度中心 时间:" + message("1").get("send_time")
                + " 内容:您有一张新的安装工单（王先生，浦东新区张江路），请及时处理。", rows(all).get(0));
        assertTrue(rows(all).get(3).startsWith("标题:系统维护通知(已读)"));

        shadowOf(all).performItemClick(0);
        list.pause().stop();
        ActivityController<MenuActivity> detail = next(list.get(), MenuActivity.class);
        Ui.until("detail", () -> Ui.screen(detail.get()).contains("内容:您有一张新的安装工单"));
        assertTrue(Ui.screen(detail.get()).contains("标题:新工单提醒\n发件人:调度中心\n"));
        // Status 1 marks the message read; a refused request leaves 0, as checked further down.
        assertEquals(1, message("1").get("status"));

        detail.get().findViewById(R.id.menu_back).performClick();
        assertTrue(detail.get().isFinishing());
        list.restart().start().resume();
        Ui.until("list refreshed", () -> rows(all).get(0).startsWith("标题:新工单提醒(已读)"));
        // The list is finished and stopped before home resumes, as the back path would leave them.
        list.get().finish();
        list.pause().stop();
        home.restart().start().resume();
        Ui.until("badge dropped", () -> badges(home.get().getWindow().getDecorView()).equals(Collections.singletonList("1")));
    }

    @Test
    public void unreadTabAndDetailModeAndRefusals() {
        HomeActivity home = Ui.home();
        home.findViewById(R.id.home_message).performClick();
        MenuActivity list = Ui.next(home, MenuActivity.class);
        list.findViewById(R.id.rotai_222).performClick();
        // The unread list is on the pager's second page, child 1.
        ListView unread = (ListView) ((ViewGroup) ((ViewGroup) list.findViewById(R.id.item_pager)).getChildAt(1))
                .findViewById(R.id.item_listview);
        Ui.until("unread messages", () -> rows(unread).size() == 2);
        assertTrue(rows(unread).get(1).startsWith("标题:上月对账单已生成(未读)"));

        // MenuActivity's detail mode, as a notification would open it.
        Intent intent = new Intent(home, MenuActivity.class).putExtra("IntenId", "2").putExtra("str", "msg");
        MenuActivity detail = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        Ui.until("detail", () -> Ui.screen(detail).contains("标题:上月对账单已生成"));
        assertEquals("消息详情", ((android.widget.TextView) detail.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(1, message("2").get("status"));

        intent.putExtra("IntenId", "99");
        synchronized (ApiServer.get()) { // the server answers once the screen is left
            // The activity is destroyed while the server is held. Its answer can only come after
            // the screen is gone.
            Robolectric.buildActivity(MenuActivity.class, intent).setup().pause().stop().destroy();
        }
        Ui.settle(); // the refusal arrives with no screen to show it on
        // A fresh screen with the same unknown id shows the refusal where it can be seen.
        Robolectric.buildActivity(MenuActivity.class, intent).setup();
        Ui.until("unknown message refused", () -> "消息不存在".equals(Ui.toast()));

        String key = ListViewPage.Appkey;
        // A different key makes the request's signature fail on the server. It is restored in
        // finally so later tests sign with the real key.
        ListViewPage.Appkey = "0000";
        try {
            intent.putExtra("IntenId", "1");
            Robolectric.buildActivity(MenuActivity.class, intent).setup();
            Ui.until("wrong signature refused", () -> "签名错误".equals(Ui.toast()));
            // A refused request must not mark the message read.
            assertEquals(0, message("1").get("status"));
        } finally {
            ListViewPage.Appkey = key;
        }
    }

    @Test
    public void legacyMessageListPagesByTen() {
        // Eight read messages, ids 10 to 17, push the list past one page of ten. i starts at 10,
        // so the day needs no zero padding and "2020-01-" + i sorts correctly. Newest first: the
        // seed's 4 come first, then 17 down to 12 fill rows 4 to 9. The second page adds 11 and
        // 10, giving 12 rows.
        for (int i = 10; i < 18; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", i);
            m.put("user_id", "7");
            m.put("title", "通知" + i);
            m.put("send_user", "调度中心");
            m.put("send_time", "2020-01-" + i + " 08:00:00");
            m.put("content", "旧通知" + i);
            m.put("status", 1);
            ApiServer.get().add("messages", m);
        }
        HomeActivity home = Ui.home();
        new MenuClick(home, MessageFragment.class).onClick(null);
        MenuActivity page = Ui.next(home, MenuActivity.class);
        ListView list = page.findViewById(R.id.message_listview);
        Ui.until("first page", () -> rows(list).size() == 10);
        assertEquals("您有一张新的安装工单（王先生，浦东新区张江路），请及时处理。 " + message("1").get("send_time"), rows(list).get(0));
        assertEquals("旧通知12 2020-01-12 08:00:00", rows(list).get(9));
        ListAdapter a = list.getAdapter();
        // The footer is the adapter's last item; the tappable view is its first child.
        View more = ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0); // the footer
        assertEquals("查看更多", Ui.screen(more).trim());
        more.performClick();
        Ui.until("second page", () -> rows(list).size() == 12);
        assertEquals("旧通知10 2020-01-10 08:00:00", rows(list).get(11));
        // The footer is hidden once a page brings fewer than ten rows.
        assertEquals(View.GONE, more.getVisibility());
    }
}
