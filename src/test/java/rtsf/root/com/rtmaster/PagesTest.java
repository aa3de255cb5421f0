/*
 * Robolectric tests for pages and widgets that are reached directly, not through the order flows.
 * They cover the MenuClick and OpenDialog launchers, the results of the picture-choice sheet, how
 * the confirm popup closes, the title pager and the handling of scan results. Pages are checked
 * through Ui.screen, which gives their visible text one item per line.
 */
package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rtsf.root.com.rtmaster.activity.CaptureActivity;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.fragment.PayFragment;
import rtsf.root.com.rtmaster.fragment.SelctPictureFragment;
import rtsf.root.com.rtmaster.fragment.home.ItemSelectFragment;
import rtsf.root.com.rtmaster.fragment.home.SelectPopupWindow;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.util.PageViewTitle;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages and widgets that nothing else opens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() {
        ApiServer.start();
        // The orders are reset before each test so that no test depends on changes made by
        // another.
        ApiServer.get().reset();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmAndPaymentPagesOpenInMenuActivity() {
        HomeActivity home = Ui.home();
        // Passing null as the clicked view shows that the launcher does not use the view to open
        // the page.
        new MenuClick(home, ItemSelectFragment.class).onClick(null);
        MenuActivity confirm = Ui.next(home, MenuActivity.class);
        assertEquals("确认提交", text(confirm, R.id.menu_title));
        assertTrue(Ui.screen(confirm).contains("确认提交维修信息?"));

        new MenuClick(home, PayFragment.class).onClick(null);
        MenuActivity pay = Ui.next(home, MenuActivity.class);
        assertEquals("收款方式", text(pay, R.id.menu_title));
        // Ui.screen joins the visible texts with newlines in on-screen order, so this checks the
        // payment choices and their order.
        assertTrue(Ui.screen(pay).contains("选择收款方式\n银行转账\n微信支付\n支付宝支付\n现金支付\n确定"));
    }

    /** Opens the picture sheet, taps the given views in turn, and gives the sheet's result. */
    private static Object pick(HomeActivity home, int... taps) {
        // The sheet is opened in a ShadeActivity started from home.
        new OpenDialog(home, SelctPictureFragment.class).go();
        ShadeActivity sheet = Ui.next(home, ShadeActivity.class);
        for (int id : taps) {
            sheet.findViewById(id).performClick();
        }
        assertTrue(sheet.isFinishing());
        Intent result = shadowOf(sheet).getResultIntent();
        // Without a result intent the bare result code (an Integer) is returned; with one, a
        // "code:result" string such as "10001:1" comes back.
        return result == null ? shadowOf(sheet).getResultCode() : shadowOf(sheet).getResultCode() + ":" + result.getIntExtra("result", 0);
    }

    @Test
    public void pictureSheetAnswersPhotoAlbumOrVideo() {
        HomeActivity home = Ui.home();
        new OpenDialog(home, SelctPictureFragment.class).go();
        ShadeActivity sheet = Ui.next(home, ShadeActivity.class);
        assertEquals("视频\n照片\n取消\n", Ui.screen(sheet));
        // Tapping the photo choice swaps the sheet's content. Its camera and album entries reuse
        // the ids take_picture and picture_list.
        sheet.findViewById(R.id.picture_list).performClick(); // "照片" only shows the photo choices
        assertEquals("拍照\n相册\n取消\n", Ui.screen(sheet));
        assertFalse(sheet.isFinishing());

        // Photo then camera gives 1, photo then album gives 2, and video in the first layout gives
        // 3.
        assertEquals("10001:1", pick(home, R.id.picture_list, R.id.take_picture));
        assertEquals("10001:2", pick(home, R.id.picture_list, R.id.picture_list));
        assertEquals("10001:3", pick(home, R.id.take_picture));
        // Cancel gives no result intent, so the bare RESULT_CANCELED code is compared.
        assertEquals(Activity.RESULT_CANCELED, pick(home, R.id.picture_cancel));
    }

    private static void tap(View v, float y) {
        // A down and an up at the same point, 50 ms apart, sent straight to the view as a single
        // tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void confirmPopupCancelsOnATapAboveItsPanelAndTitlePagerMovesOnTitleTaps() {
        HomeActivity home = Ui.home();
        List<Object> picked = new ArrayList<>();
        SelectPopupWindow popup = new SelectPopupWindow(home, item -> picked.add(String.valueOf(item)));
        popup.showAtLocation(home.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        Ui.settle();
        View content = popup.getContentView();
        // The panel's top is only known after layout. A value above 0 means there is area above
        // the panel to tap.
        int panelTop = content.findViewById(R.id.pop_layout).getTop();
        assertTrue(panelTop > 0);
        // A tap inside the panel leaves the popup showing. A tap 5 px above it closes the popup
        // and reports a null item, recorded as "null".
        tap(content, panelTop + 5);
        assertTrue(popup.isShowing());
        tap(content, panelTop - 5);
        assertEquals(Arrays.asList("null"), picked);
        assertFalse(popup.isShowing());

        ViewPager pager = new ViewPager(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(pager);
        // initTile returns the pager it was given and sets on it a BasePageAdapter with one page
        // per title.
        assertEquals(pager, new PageViewTitle().initTile(home, pager, new ArrayList<>(Arrays.asList("进行中", "已完成"))));
        BasePageAdapter pages = (BasePageAdapter) pager.getAdapter();
        assertEquals("进行中\n已完成\n", Ui.screen(pages.getView(0)));
        // title_name_2 on page 0 moves the pager to index 1, and title_name_0 on page 1 moves it
        // back to 0.
        pages.getView(0).findViewById(R.id.title_name_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        pages.getView(1).findViewById(R.id.title_name_0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void captureScreenReadsOnlyASuccessfulScan() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertTrue(Ui.screen(capture).contains("扫描二维码/条形码"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured to see what the activity prints and is restored in finally, even
        // when a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            shadowOf(capture).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
            shadowOf(capture).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "A12345678901234567890"));
        } finally {
            System.setOut(out);
        }
        // The cancelled result prints nothing, so the trimmed output is exactly the one scanned
        // string.
        assertEquals("A12345678901234567890", printed.toString().trim());
    }
}
