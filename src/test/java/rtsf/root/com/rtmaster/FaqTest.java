/*
 * Exercises the FAQ screens reached from home's side menu: the category grid, a category's article
 * list and an article page, each a MenuActivity. rows() reads the text of the laid-out rows with
 * Ui.screen, so assertions see what is on screen, including the list's end-of-list footer row.
 * Tests add server rows and drive touch gestures on the list. Setting ListViewPage.Appkey to
 * another value makes requests fail their signature check, and the original value is restored in
 * finally.
 */
package rtsf.root.com.rtmaster;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.util.ListViewPage;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FAQ categories (api/faq/cate), a category's articles (api/faq, paged, searched), an article. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
    }

    private static MenuActivity categories() {
        HomeActivity home = Ui.home();
        // The side menu is attached after home opens, so its entry is waited for before clicking.
        Ui.until("side menu", () -> home.findViewById(R.id.home_information) != null);
        home.findViewById(R.id.home_information).performClick();
        return Ui.next(home, MenuActivity.class);
    }

    /** The texts of the rows a grid or list shows, in order. */
    private static List<String> rows(MenuActivity page) {
        RecyclerView list = page.findViewById(R.id.RecyclerView_infor_id);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, not every adapter item; counts of all items use the
        // adapter instead.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Ui.screen(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static MenuActivity tap(MenuActivity page, String row) {
        RecyclerView list = page.findViewById(R.id.RecyclerView_infor_id);
        // A row not shown gives index -1, getChildAt returns null there and the click throws.
        list.getChildAt(rows(page).indexOf(row)).performClick();
        return Ui.next(page, MenuActivity.class);
    }

    private static String text(MenuActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void readAnArticleOfACategory() {
        MenuActivity cates = categories();
        Ui.until("categories", () -> rows(cates).size() == 3);
        assertEquals("[安装指导, 维修技巧, 常见问题]", rows(cates).toString());

        MenuActivity list = tap(cates, "维修技巧");
        assertEquals("维修技巧", text(list, R.id.menu_title));
        Ui.until("articles", () -> rows(list).size() == 3);
        // The footer row counts as a row, so two articles give three rows.
        assertEquals("[气囊漏气如何处理, 机芯异响的排查方法, 已经到底啦~~]", rows(list).toString());

        MenuActivity article = tap(list, "气囊漏气如何处理");
        assertEquals("知识详情", text(article, R.id.menu_title));
        Ui.until("article", () -> text(article, R.id.faq_detail_content).contains("气管接头"));
        assertEquals("气囊漏气如何处理", text(article, R.id.faq_detail_title));
        assertEquals("检查气管接头是否松脱，气囊破损需整只更换。", text(article, R.id.faq_detail_content).trim());
    }

    /** A finger drawn up the list from its lower part to its top, held still before it lifts. */
    private static void dragUp(View v) {
        // From 5 px above the bottom to 5 px below the top.
        drag(v, v.getHeight() - 5, 5);
    }

    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves 10 ms apart, then a 500 ms hold at the end before lifting, so the lift carries
        // almost no speed and no fling follows.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, to, 0));
    }

    @Test
    public void searchBoxesFilterAndTheListPagesByFifteen() {
        // Fourteen articles, ids 10 to 23, added to category 2 next to its two seeded ones:
        // sixteen in all.
        for (int i = 10; i < 24; i++) {
            Map<String, Object> f = new HashMap<>();
            f.put("list_id", String.valueOf(i));
            f.put("cate_id", "2");
            f.put("title", "维修案例" + i);
            f.put("create_time", "2023-01-" + i + " 10:00:00");
            f.put("content", "<p>案例</p>");
            ApiServer.get().add("faqs", f);
        }
        MenuActivity cates = categories();
        Ui.until("categories", () -> rows(cates).size() == 3);
        EditText search = cates.findViewById(R.id.Relayout_information_editText);
        long t = SystemClock.uptimeMillis();
        // A touch 3 px inside the right edge lands on the search icon, which answers with a toast.
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, search.getWidth() - 3, 10, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, search.getWidth() - 3, 10, 0));
        assertEquals("右边", Ui.toast()); // the search icon
        search.setText("问题");
        Ui.until("filtered", () -> rows(cates).toString().equals("[常见问题]"));
        search.setText("");
        Ui.until("all again", () -> rows(cates).size() == 3);

        MenuActivity list = tap(cates, "维修技巧");
        RecyclerView recycler = list.findViewById(R.id.RecyclerView_infor_id);
        // 16 items: the first page of 15 articles plus the footer.
        Ui.until("first page", () -> recycler.getAdapter().getItemCount() == 16);
        // Up to eight drags, stopping as soon as the next page has loaded.
        for (int i = 0; i < 8 && recycler.getAdapter().getItemCount() == 16; i++) {
            dragUp(recycler);
            Ui.settle();
        }
        // 17: all 16 articles and the footer.
        assertEquals(17, recycler.getAdapter().getItemCount());
        assertTrue(rows(list).contains("维修案例10"));
        assertTrue(rows(list).contains("已经到底啦~~"));

        ((EditText) list.findViewById(R.id.Relayout_information_editText)).setText("气囊");
        Ui.until("search", () -> rows(list).toString().equals("[气囊漏气如何处理, 已经到底啦~~]"));
        ((EditText) list.findViewById(R.id.Relayout_information_editText)).setText("");
        Ui.until("all again", () -> recycler.getAdapter().getItemCount() == 17);

        String key = ListViewPage.Appkey;
        ListViewPage.Appkey = "0000"; // the reload is refused
        try {
            // The list must be at the top for a pull-down to start a refresh.
            recycler.scrollToPosition(0);
            Ui.settle();
            SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_id);
            drag(swipe, 5, swipe.getHeight() - 5); // pulled down
            assertTrue(swipe.isRefreshing());
            // the spinner's animation, whose end hands the pull to the page, does not run here
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // The list is emptied as the reload starts, before any reply.
            Ui.until("emptied for the reload", () -> recycler.getAdapter().getItemCount() == 0);
            recycler.scrollBy(0, 300); // scrolled before the reply
            Ui.until("reload refused", () -> "签名错误".equals(Ui.toast()));
            // The refused reload stops the spinner.
            assertFalse(swipe.isRefreshing());
        } finally {
            // Restored in finally so a failure here does not break later requests.
            ListViewPage.Appkey = key;
        }
    }

    @Test
    public void emptyCategoryAndRefusedRequests() {
        Map<String, Object> cate = new HashMap<>();
        cate.put("id", "4");
        cate.put("name", "配件知识");
        cate.put("img", "http://api.example/img/faq_cate4.png");
        // A fourth category with no articles on the server.
        ApiServer.get().add("faq_cates", cate);
        MenuActivity cates = categories();
        Ui.until("categories", () -> rows(cates).size() == 4);
        MenuActivity empty = tap(cates, "配件知识");
        // With no articles the empty-state image shows and the list is hidden.
        Ui.until("empty state", () -> empty.findViewById(R.id.imageview_id).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.RecyclerView_infor_id).getVisibility());

        String key = ListViewPage.Appkey;
        ListViewPage.Appkey = "0000";
        try {
            MenuActivity refused = tap(cates, "安装指导");
            Ui.until("list refused", () -> "签名错误".equals(Ui.toast()));
            // A refused list request leaves the same empty-state image.
            assertEquals(View.VISIBLE, refused.findViewById(R.id.imageview_id).getVisibility());
            MenuActivity noCates = categories();
            Ui.until("categories refused", () -> "暂无数据".equals(Ui.toast()));
            // Refused categories leave the grid with no rows, after a no-data toast.
            assertEquals(0, rows(noCates).size());
        } finally {
            ListViewPage.Appkey = key;
        }
    }
}
