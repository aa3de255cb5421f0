/*
 * Robolectric tests of the My Orders screen opened from the side menu: its install, repair and
 * return tabs, the date filter chosen through the 更多 popup, and the pages that in-progress and
 * finished rows open. pickToday drives the popup's two-calendar dialog, today() searches a
 * calendar's view tree for today's day cell, and redStars counts a rating row's children drawn
 * with the red star. Each test resets the ApiServer data first, and one moves an order's
 * create_time to today so the date filter has a row to keep.
 */
package rtsf.root.com.rtmaster;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My orders (in progress / finished per kind), the date filter, and the finished-order pages. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Built without zero padding, so month 3 day 5 gives year-3-5, matching the text the dialog
     * puts in its titles.
     */
    private static final String PICKED = TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + TODAY.getDayOfMonth();

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
    }

    @Test
    public void finishedOrdersFilteredToTodayOpenTheFinishedOrderPage() {
        // Only orders created today survive the filter, so this order is moved into today.
        ApiServer.get().order("108").put("create_time", TODAY + " 08:50:00");
        MenuActivity orders = Ui.sideMenu(R.id.home_order);
        View install = orders.findViewById(R.id.install_info_fragment);
        assertEquals("更多", ((TextView) orders.findViewById(R.id.menu_button)).getText().toString());
        assertNotNull(Ui.find(install, "安装需求人: 陈先生"));
        assertNotNull(Ui.find(install, "安装需求人: 冯先生"));

        // After rotai_222 is clicked, the filter is applied with today as both start and end.
        install.findViewById(R.id.rotai_222).performClick();
        pickToday(orders, true);
        Ui.until("finished orders of today", () -> Ui.find(install, "冯先生") == null);
        assertNotNull(Ui.find(install, "安装需求人: 褚女士"));
        assertNull(Ui.find(install, "郑女士"));
        assertNotNull("in-progress page keeps its own filter", Ui.find(install, "安装需求人: 陈先生"));

        Ui.clickRow(orders, "安装需求人: 褚女士");
        MenuActivity page = Ui.next(orders, MenuActivity.class);
        Ui.until("finished install order", () -> Ui.find(page.getWindow().getDecorView(), "AZ1080315") != null);
        assertEquals("安装订单详情", text(page, R.id.menu_title));
        assertEquals("订单状态: 已完成", text(page, R.id.myorder_status));
        // The finished order's rating row shows four red stars, and its save is refused because
        // the order is complete.
        assertEquals(4, redStars(page.findViewById(R.id.myorder_about)));
        page.findViewById(R.id.install_save).performClick();
        assertEquals("订单已经完成", Ui.toast());
    }

    @Test
    public void startDateFiltersOnePageClearReloadsBothAndInProgressRowOpensCheck() {
        MenuActivity orders = Ui.sideMenu(R.id.home_order);
        View install = orders.findViewById(R.id.install_info_fragment);
        // Only a start date is picked. In-progress rows created before today drop out, while the
        // finished list keeps its row.
        pickToday(orders, false);
        Ui.until("nothing in progress since today", () -> Ui.find(install, "陈先生") == null);
        assertNotNull(Ui.find(install, "安装需求人: 冯先生"));

        orders.findViewById(R.id.menu_button).performClick();
        // The 更多 popup's clear entry removes the filter, and both lists show their full rows
        // again.
        latestPopup().getContentView().findViewById(R.id.qingchushaxuan).performClick();
        Ui.until("filter cleared", () -> Ui.find(install, "安装需求人: 陈先生") != null);
        assertNotNull(Ui.find(install, "安装需求人: 冯先生"));

        Ui.clickRow(orders, "安装需求人: 陈先生");
        MenuActivity check = Ui.next(orders, MenuActivity.class);
        assertEquals("安装详情", text(check, R.id.menu_title));
        // An in-progress row opens the check screen with the order id passed as the itemId extra.
        assertEquals("103", check.getIntent().getStringExtra("itemId"));
    }

    @Test
    public void repairAndReturnTabsOpenTheirFinishedOrderPages() {
        MenuActivity orders = Ui.sideMenu(R.id.home_order);
        // The repair fragment is read after the tab switch settles, and it must show only repair
        // rows.
        orders.findViewById(R.id.btn_update_info).performClick();
        Ui.settle();
        View repair = orders.findViewById(R.id.update_info_fragment);
        Ui.until("repair lists", () -> Ui.find(repair, "维修需求人: 杨先生") != null);
        assertNotNull(Ui.find(repair, "维修需求人: ")); // in progress rows too
        assertNull(Ui.find(repair, "安装需求人"));
        Ui.clickRow(orders, "维修需求人: 杨先生");
        MenuActivity page = Ui.next(orders, MenuActivity.class);
        Ui.until("finished repair order", () -> Ui.find(page.getWindow().getDecorView(), "电源板故障") != null);
        assertEquals("维修订单详情", text(page, R.id.menu_title));
        assertEquals("订单状态: 已完成", text(page, R.id.myorder_status));
        assertEquals(5, redStars(page.findViewById(R.id.myorder_about)));
        // Repair and return pages hide the save button, while the install page keeps it clickable
        // so it can refuse.
        assertFalse(page.findViewById(R.id.install_save).isShown());

        orders.findViewById(R.id.btn_back_info).performClick();
        Ui.settle();
        View back = orders.findViewById(R.id.back_info_fragment);
        Ui.until("return lists", () -> Ui.find(back, "退货需求人: 施女士") != null);
        Ui.clickRow(orders, "退货需求人: 施女士");
        MenuActivity returned = Ui.next(orders, MenuActivity.class);
        Ui.until("finished return order", () -> Ui.find(returned.getWindow().getDecorView(), "TH3050520") != null);
        assertEquals("退货订单详情", text(returned, R.id.menu_title));
        assertEquals("订单状态: 已完成", text(returned, R.id.myorder_status));
        // Return pages show their rating in back_order_comment, not in myorder_about.
        assertEquals(4, redStars(returned.findViewById(R.id.back_order_comment)));
        assertFalse(returned.findViewById(R.id.install_save).isShown());
    }

    @Test
    public void unratedFinishedOrdersOpenWithNoStars() { // the server gives such an order no star
        MenuActivity orders = Ui.sideMenu(R.id.home_order);
        Ui.clickRow(orders, "安装需求人: 冯先生");
        MenuActivity install = Ui.next(orders, MenuActivity.class);
        Ui.until("finished install order", () -> Ui.find(install.getWindow().getDecorView(), "AZ1070315") != null);
        // An order with no rating shows zero red stars.
        assertEquals(0, redStars(install.findViewById(R.id.myorder_about)));

        orders.findViewById(R.id.btn_update_info).performClick();
        Ui.until("repair lists", () -> Ui.find(orders.findViewById(R.id.update_info_fragment), "维修需求人: 朱女士") != null);
        Ui.clickRow(orders, "维修需求人: 朱女士");
        MenuActivity repair = Ui.next(orders, MenuActivity.class);
        Ui.until("finished repair order", () -> Ui.find(repair.getWindow().getDecorView(), "WX2060412") != null);
        assertEquals(0, redStars(repair.findViewById(R.id.myorder_about)));
    }

    /** "更多" → 时间选择: today as the start (and the end), then 确定. */
    private static void pickToday(MenuActivity orders, boolean end) {
        orders.findViewById(R.id.menu_button).performClick();
        latestPopup().getContentView().findViewById(R.id.shijianxuanzei).performClick();
        View dialog = latestPopup().getContentView();
        ViewPager pager = dialog.findViewById(R.id.myorder_calendar_pager);
        // Both calendar pages must exist as pager children before today() walks them: child 0 is
        // the start calendar and child 1 the end calendar.
        Ui.until("both calendars", () -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        Ui.settle();
        today(pager.getChildAt(0)).performClick();
        assertEquals("开始日期:" + PICKED, ((TextView) dialog.findViewById(R.id.title_name_1)).getText().toString());
        if (end) {
            // title_name_2 switches the dialog to the end date before the second calendar's day is
            // tapped.
            dialog.findViewById(R.id.title_name_2).performClick();
            today(pager.getChildAt(1)).performClick();
            assertEquals("结束日期:" + PICKED, ((TextView) dialog.findViewById(R.id.title_name_2)).getText().toString());
        }
        // calendar_sure applies the chosen dates and closes the dialog.
        dialog.findViewById(R.id.calendar_sure).performClick();
    }

    /** The calendar's enabled day cell for today. */
    private static View today(View v) {
        // Matches on the simple class name DayView, visibility, enabled state and text equal to
        // today's day number, so cells with the same number that cannot be picked are skipped.
        // Depth-first; returns null when nothing matches, and the caller's performClick then
        // throws.
        if (v.getVisibility() == View.VISIBLE && v.isEnabled() && v.getClass().getSimpleName().equals("DayView")
                && ((TextView) v).getText().toString().equals(String.valueOf(TODAY.getDayOfMonth()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = today(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PopupWindow latestPopup() {
        // Reads the newest popup on each call, so the result changes whenever another popup opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Counts the row's children whose background was created from R.mipmap.red_star; children with
     * another or no background add nothing. The row must be a LinearLayout, or the cast throws.
     */
    private static int redStars(View row) {
        int n = 0;
        for (int i = 0; i < ((LinearLayout) row).getChildCount(); i++) {
            android.graphics.drawable.Drawable star = ((LinearLayout) row).getChildAt(i).getBackground();
            if (star != null && shadowOf(star).getCreatedFromResId() == R.mipmap.red_star) {
                n++;
            }
        }
        return n;
    }

    private static String text(MenuActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
