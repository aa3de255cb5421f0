/*
 * Robolectric tests of the money screens reached from the home side menu: last month's statement
 * with its pie chart and settlement request, the balance page with its income history, and the
 * bank card and payout account forms. Each test resets the ApiServer data, then checks both what
 * the screens show and what the server stored, such as new charges rows or user fields. The
 * private helpers read view text, look up text in a page's view tree, count matches in a string,
 * and check the result a saved form returns.
 */
package rtsf.root.com.rtmaster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Last month's statement and settlement, balance and income history, bank card, Alipay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row of the lists on screen
public class MoneyTest {

    /**
     * Computed once when the class loads, in YearMonth's yyyy-MM text, to compare with the period
     * the server stores for a settlement request.
     */
    private static final String LAST_MONTH = YearMonth.now().minusMonths(1).toString();

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.get().reset();
        // The seed's recently finished orders stay in this month whatever today is.
        for (String id : new String[] {"108", "207"}) {
            // Setting finish_time to today at 08:00 keeps last month's totals the same whatever
            // day the tests run.
            ApiServer.get().order(id).put("finish_time", LocalDate.now() + " 08:00:00");
        }
    }

    @Test
    public void statementOfLastMonthRequestsSettlement() {
        MenuActivity statement = Ui.sideMenu(R.id.home_my_order);
        YearMonth last = YearMonth.now().minusMonths(1);
        // The title has no zero padding, so month 3 gives 3月, unlike the padded LAST_MONTH text.
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月对账单", text(statement, R.id.menu_duizhang));
        Ui.until("totals", () -> text(statement, R.id.totaltext).contains("元"));
        // The totals add up across kinds: 2+2+2 = 6 orders, 3+2+3 = 8 units, and 300+120+150 =
        // 570.00 yuan.
        assertEquals("6单/8台/570.00元", text(statement, R.id.totaltext));
        assertEquals("2单/3台/300.00元", text(statement, R.id.Install_textview));
        assertEquals("2单/2台/120.00元", text(statement, R.id.Update_textview));
        assertEquals("2单/3台/150.00元", text(statement, R.id.Return_textview));
        // Once layout has run, the chart area has a size. Its first child is drawn onto an
        // off-screen canvas whose drawText records each label and checks its distance from the
        // centre.
        Ui.settle();
        ViewGroup area = statement.findViewById(R.id.duizhang_all_rel);
        int cx = area.getWidth() / 2, cy = area.getHeight() / 2;
        List<String> labels = new ArrayList<>();
        area.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String label, float x, float y, Paint paint) {
                labels.add(label); // each on its sector's middle line, 0.6 of the radius from the centre
                assertEquals(label, 0.6 * Math.min(cx, cy), Math.hypot(x - cx, y - cy), 1);
            }
        });
        // Shares follow the amounts, not the counts: 300/570 ≈ 53%, 120/570 ≈ 21%, 150/570 ≈ 26%.
        assertEquals("[53%安装单, 21%维修单, 26%退货单]", labels.toString());

        Button settle = statement.findViewById(R.id.button);
        assertTrue(settle.isEnabled());
        settle.performClick();
        // The button turns disabled only after the request succeeds. The newest charges row must
        // then hold last month and the full 570.00.
        Ui.until("settlement requested", () -> !settle.isEnabled());
        assertEquals("结算申请已提交", Ui.toast());
        List<Map<String, Object>> charges = ApiServer.get().table("charges");
        Map<String, Object> charge = charges.get(charges.size() - 1);
        assertEquals(LAST_MONTH, charge.get("period"));
        assertEquals("570.00", charge.get("amount"));

        // The three tabs list install, repair and return rows in turn, and the return tab must
        // show no install row.
        statement.findViewById(R.id.myorderlist_textview_2).performClick();
        Ui.until("install rows", () -> find(statement, "唯标:AZ1070315"));
        assertTrue(find(statement, "安装数量:2") && find(statement, "总价:200.00元"));
        statement.findViewById(R.id.myorderlist_textview_3).performClick();
        Ui.until("repair rows", () -> find(statement, "唯标:WX2050412"));
        assertTrue("a repair's total is its special price", find(statement, "总价:20.00元"));
        statement.findViewById(R.id.myorderlist_textview_4).performClick();
        Ui.until("return rows", () -> find(statement, "唯标:TH3060520"));
        assertTrue(find(statement, "总价:90.00元") && !find(statement, "唯标:AZ"));
    }

    @Test
    public void settlementRefusedOnceTheMonthIsRequested() {
        MenuActivity statement = Ui.sideMenu(R.id.home_my_order);
        Ui.until("totals", () -> text(statement, R.id.totaltext).contains("元"));
        Button settle = statement.findViewById(R.id.button);
        assertTrue(settle.isEnabled());
        // The screen still offers settlement while the server already holds a charge for last
        // month.
        ApiServer.get().table("charges").get(0).put("period", LAST_MONTH); // requested meanwhile
        settle.performClick();
        Ui.until("refusal", () -> "上月已申请结算".equals(Ui.toast()));
        // A refusal leaves the button enabled and adds no charge.
        assertTrue(settle.isEnabled());
        assertEquals(1, ApiServer.get().table("charges").size());

        ActivityController<MenuActivity> left = Robolectric.buildActivity(MenuActivity.class, statement.getIntent()).setup();
        synchronized (ApiServer.get()) { // tapped, then the screen is left before the server answers
            left.get().findViewById(R.id.button).performClick();
            left.pause().stop().destroy();
        }
        Ui.settle(); // the refusal arrives with no screen to show it on
        // The late refusal must still leave the charges table at one row.
        assertEquals(1, ApiServer.get().table("charges").size());

        // A fresh statement screen built from the same intent must find the month already
        // requested and disable its button.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class, statement.getIntent()).setup().get();
        Button settleAgain = again.findViewById(R.id.button);
        Ui.until("settle button disabled", () -> !settleAgain.isEnabled());
    }

    @Test
    public void balanceAndIncomeHistoryByKind() {
        MenuActivity remain = Ui.sideMenu(R.id.home_my_remain);
        // The balance page reads 940.00 with the account field filled and the bank card field
        // empty, because no card is stored yet.
        Ui.until("balance", () -> text(remain, R.id.myremain_value).equals("940.00"));
        assertEquals("13800000001", text(remain, R.id.my_zhifubao));
        assertEquals("", text(remain, R.id.my_bank_card));

        remain.findViewById(R.id.myproceeds).performClick();
        MenuActivity proceeds = Ui.next(remain, MenuActivity.class);
        assertEquals("收入明细", text(proceeds, R.id.menu_title));
        Ui.until("income", () -> find(proceeds, "安装收入-") && find(proceeds, "维修收入-"));
        String shown = Ui.screen(proceeds);
        // The install and repair income rows appear together on the opening tab, five and four of
        // them; the return tab holds three.
        assertEquals(5, count(shown, "安装收入-"));
        assertEquals(4, count(shown, "维修收入-"));
        assertTrue("newest first", shown.indexOf("100.00\n安装收入-Model A") < shown.indexOf("安装收入-Model C"));
        Ui.find(proceeds.getWindow().getDecorView(), "退货收入").performClick(); // the page's tab, not the header's
        Ui.until("return income", () -> find(proceeds, "退货收入-"));
        assertEquals(3, count(Ui.screen(proceeds), "退货收入-"));
    }

    @Test
    public void bankCardAddedThenShownAndEdited() {
        MenuActivity remain = Ui.sideMenu(R.id.home_my_remain);
        Ui.until("balance", () -> text(remain, R.id.myremain_value).equals("940.00"));
        remain.findViewById(R.id.my_bank_card_click).performClick();
        MenuActivity add = Ui.next(remain, MenuActivity.class);
        assertEquals("添加银行卡", text(add, R.id.menu_title));
        EditText name = add.findViewById(R.id.mybankcard_name);
        EditText number = add.findViewById(R.id.mybankcard_id);
        // Checks run on the phone in order, name first and then number, each shown as that field's
        // error. A blank " " name passes this check, but the server refuses it and the same
        // message comes back as a toast.
        add.findViewById(R.id.mybankcard_save).performClick();
        assertEquals("持卡人姓名不能为空", String.valueOf(name.getError()));
        name.setText(" ");
        add.findViewById(R.id.mybankcard_save).performClick();
        assertEquals("银行卡号不能为空", String.valueOf(number.getError()));
        number.setText("6222020200112233445");
        add.findViewById(R.id.mybankcard_save).performClick();
        Ui.until("server refusal", () -> "持卡人姓名不能为空".equals(Ui.toast()));
        assertFalse(add.isFinishing());
        name.setText("张师傅");
        add.findViewById(R.id.mybankcard_save).performClick();
        // A successful save finishes the form with the result that assertSaved checks.
        Ui.until("card saved", add::isFinishing);
        assertSaved(add);
        assertEquals("6222020200112233445", ApiServer.get().user(Ui.MOBILE).get("bank_number"));

        // The finished form's result is handed to the balance page by hand, with result code 10001
        // and the form's own result intent, after which the page shows the new number.
        shadowOf(remain).receiveResult(add.getIntent(), 10001, shadowOf(add).getResultIntent());
        Ui.until("card on balance page", () -> text(remain, R.id.my_bank_card).equals("6222020200112233445"));
        remain.findViewById(R.id.my_bank_card_click).performClick();
        MenuActivity card = Ui.next(remain, MenuActivity.class);
        Ui.until("card", () -> text(card, R.id.mybankcard_id).equals("6222020200112233445"));
        assertEquals("张师傅", text(card, R.id.mybankcard_name));
        // Edit finishes the card view and opens a form prefilled with the holder's name. Only the
        // number changes, and the server keeps the name as bank_account.
        card.findViewById(R.id.mybankcard_edit).performClick();
        assertTrue(card.isFinishing());
        MenuActivity edit = Ui.next(card, MenuActivity.class);
        assertEquals("编辑银行卡", text(edit, R.id.menu_title));
        assertEquals("张师傅", text(edit, R.id.mybankcard_name));
        ((EditText) edit.findViewById(R.id.mybankcard_id)).setText("6217000011112222");
        edit.findViewById(R.id.mybankcard_save).performClick();
        Ui.until("card edited", edit::isFinishing);
        assertSaved(edit);
        assertEquals("6217000011112222", ApiServer.get().user(Ui.MOBILE).get("bank_number"));
        assertEquals("张师傅", ApiServer.get().user(Ui.MOBILE).get("bank_account"));
    }

    @Test
    public void alipayShownAndEdited() {
        MenuActivity remain = Ui.sideMenu(R.id.home_my_remain);
        Ui.until("balance", () -> text(remain, R.id.my_zhifubao).equals("13800000001"));
        remain.findViewById(R.id.my_zhifubao_click).performClick();
        MenuActivity alipay = Ui.next(remain, MenuActivity.class);
        assertEquals("我的支付宝", text(alipay, R.id.menu_title));
        Ui.until("alipay", () -> text(alipay, R.id.myzhifubao_id).equals("13800000001"));
        assertEquals("张师傅", text(alipay, R.id.myzhifubao_name));
        alipay.findViewById(R.id.myzhifubao_edit).performClick();
        MenuActivity edit = Ui.next(alipay, MenuActivity.class);
        EditText account = edit.findViewById(R.id.myzhifubao_id);
        assertEquals("13800000001", account.getText().toString());
        // Clearing the account raises the empty-account error. A new account then saves, and the
        // server keeps the name unchanged as alipay_name.
        account.setText("");
        edit.findViewById(R.id.myzhifubao_edit).performClick();
        assertEquals("支付宝账号不能为空", String.valueOf(account.getError()));
        account.setText("zhang@example.com");
        edit.findViewById(R.id.myzhifubao_edit).performClick();
        Ui.until("alipay saved", edit::isFinishing);
        assertSaved(edit);
        assertEquals("zhang@example.com", ApiServer.get().user(Ui.MOBILE).get("alipay_account"));
        assertEquals("张师傅", ApiServer.get().user(Ui.MOBILE).get("alipay_name"));
    }

    /**
     * Checks the result a form sets before finishing: result code 10001 and an intent whose
     * "result" extra is 101. The default 0 makes a missing extra fail.
     */
    private static void assertSaved(Activity form) {
        assertEquals(10001, shadowOf(form).getResultCode());
        assertNotNull(shadowOf(form).getResultIntent());
        assertEquals(101, shadowOf(form).getResultIntent().getIntExtra("result", 0));
    }

    /**
     * True when Ui.find returns a view for the text anywhere under the page's decor view.
     */
    private static boolean find(Activity page, String text) {
        return Ui.find(page.getWindow().getDecorView(), text) != null;
    }

    /**
     * Splitting with limit -1 keeps trailing empty parts, so matches = parts - 1: "a-b-" split on
     * "-" gives 3 parts, which is 2 matches. The text is read as a regex, so it counts literally
     * only when it has no regex metacharacters.
     */
    private static int count(String shown, String text) {
        return shown.split(text, -1).length - 1;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
