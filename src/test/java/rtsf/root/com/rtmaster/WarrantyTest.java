/*
 * Drives the warranty part of the install-order check screen in MenuActivity under Robolectric,
 * against the ApiServer reset to its seed before each test. One test binds a device code to order
 * 103's warranty and checks that binding unlocks finishing. Another test buys a plan for order
 * 104, reads the payment link from the QR image, opens that link, and ends back at the unbound
 * state. The last test covers the bind page's checks on typed and scanned codes. Each test checks
 * both the screens and the order record held by the server.
 */
package rtsf.root.com.rtmaster;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rtsf.root.com.rtmaster.InstallFinishTest.text;

/** Bind an extended warranty, and its purchase and payment, which gate finishing an install order. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {

    /**
     * A 21-character device code. The bind page accepts it, while the 4-character "A123" used
     * later leaves the service card hidden.
     */
    static final String SN = "A12345678901234567892";

    @Before
    public void setUp() {
        // start() creates the server only once per JVM but sets the proxy properties on every
        // call. reset() reloads the seed, so orders 103 and 104 begin each test in their seeded
        // state whatever an earlier test changed.
        ApiServer.start();
        ApiServer.get().reset();
    }

    @Test
    public void bindingTheWarrantyToTheDeviceUnlocksFinishing() {
        // In the seed, order 103 already has a plan but no bound device, so the save button starts
        // disabled.
        MenuActivity check = InstallFinishTest.openOrder("103");
        assertEquals("未绑定", text(check, R.id.insurance_status));
        assertEquals("整机延保1年（含上门服务）", text(check, R.id.tv_order_insurance));
        assertFalse(check.findViewById(R.id.install_save).isEnabled());
        check.findViewById(R.id.insurance_operate).performClick();
        // The warranty page is a second MenuActivity, started for a result from the check screen;
        // its result is what makes the check screen reload.
        MenuActivity bind = Ui.nextForResult(check, MenuActivity.class);

        ((EditText) bind.findViewById(R.id.e_pn)).setText(SN);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.service_card).getVisibility());
        assertEquals(SN, text(bind, R.id.service_pn));
        assertEquals("整机延保1年（含上门服务）", text(bind, R.id.service_limit));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy年MM月dd");
        // The expected end date is three years after today, even though the plan label names one
        // year, so this pins the page's own date computation.
        assertEquals(LocalDate.now().format(day) + "-" + LocalDate.now().plusYears(3).format(day), text(bind, R.id.service_validity));
        bind.findViewById(R.id.bind).performClick();
        Ui.until("bound", () -> "绑定成功！".equals(Ui.toast()));
        // The server's order row is read directly: binding sets insuran_info.status to 2 and
        // stores the code as bar_code.
        JSONObject info = (JSONObject) ApiServer.get().order("103").get("insuran_info");
        assertEquals(2, info.getIntValue("status"));
        assertEquals(SN, info.getJSONObject("info").getString("bar_code"));

        // The status label changes only after the check screen fetches the order again.
        Ui.until("order reloaded", () -> "已绑定".equals(text(check, R.id.insurance_status)));
        assertTrue(check.findViewById(R.id.install_save).isEnabled());
        assertEquals("赠品：颈枕一个", text(check, R.id.tv_order_zengping)); // not repeated by the reload
        // Advancing the main looper by 1500 ms lets the bind page's delayed close run; before that
        // it is not yet finishing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(bind.isFinishing());
        // The floor picker must still open a 7-entry popup after the reload.
        check.findViewById(R.id.floor).performClick();
        ListView floors = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(7, floors.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boughtWarrantyIsPaidByTheCustomersScanThenAwaitsBinding() throws Exception {
        MenuActivity check = InstallFinishTest.openOrder("104");
        assertEquals("未购买", text(check, R.id.insurance_status));
        assertFalse(check.findViewById(R.id.install_save).isEnabled());
        check.findViewById(R.id.insurance_operate).performClick();
        MenuActivity buy = Ui.nextForResult(check, MenuActivity.class);
        RadioGroup offers = buy.findViewById(R.id.insurance_offer_group);
        // The offers arrive from the server, so the test waits for all three; the second one is
        // the 2-year plan whose 349.00 price appears on the payment page.
        Ui.until("offers", () -> offers.getChildCount() == 3);
        offers.getChildAt(1).performClick();
        buy.findViewById(R.id.insurance_buy).performClick();
        Ui.until("bought", () -> "下单成功！".equals(Ui.toast()));
        Ui.until("order reloaded", () -> "未支付".equals(text(check, R.id.insurance_status)));
        assertEquals("整机延保2年（含上门服务及配件）", text(check, R.id.tv_order_insurance));

        // The same button now leads to the payment page, because the plan is bought but not yet
        // paid.
        check.findViewById(R.id.insurance_operate).performClick();
        MenuActivity pay = Ui.nextForResult(check, MenuActivity.class);
        ImageView qr = pay.findViewById(R.id.insurance_order_qrcode);
        Ui.until("payment QR", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("付款金额: 349.00 元", text(pay, R.id.insurance_order_amount));
        String link = InstallFinishTest.decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The URL is fetched through the proxy that ApiServer.start set, playing the customer's
        // phone.
        try (InputStream in = new URL(link).openStream()) { // the customer's phone opens the scanned link
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("支付成功"));
        }
        pay.findViewById(R.id.insurance_order_paid).performClick();
        Ui.until("order reloaded", () -> "未绑定".equals(text(check, R.id.insurance_status)));
        // Paying only moves the order to unbound, so finishing stays locked until a device is
        // bound.
        assertFalse(check.findViewById(R.id.install_save).isEnabled());
    }

    @Test
    public void bindPageRefusesScannedNonCodesAndShowsTheServersRefusal() {
        MenuActivity check = InstallFinishTest.openOrder("103");
        check.findViewById(R.id.insurance_operate).performClick();
        MenuActivity bind = Ui.nextForResult(check, MenuActivity.class);
        EditText pn = bind.findViewById(R.id.e_pn);
        pn.setText("A123");
        // A 4-character code hides the card and keeps the bind button disabled.
        assertEquals(View.GONE, bind.findViewById(R.id.service_card).getVisibility());
        assertFalse(bind.findViewById(R.id.bind).isEnabled());

        pn.setText("");
        InstallFinishTest.typeCodes(bind, R.id.scan, SN, BarCodeTest.SN1); // two codes make no device code
        // The scan is rejected with a message in the debug view, and the field stays empty.
        assertEquals("请扫描正确的设备编码！", text(bind, R.id.debug));
        InstallFinishTest.typeCodes(bind, R.id.scan, SN);
        assertEquals(SN, pn.getText().toString());
        assertTrue(bind.findViewById(R.id.bind).isEnabled());

        bind.findViewById(R.id.scan).performClick();
        MenuActivity back = Ui.nextForResult(bind, MenuActivity.class);
        // Leaving the scanner without a result must keep the code that is already in the field.
        back.onBackPressed(); // left without a result
        Ui.answer(bind, back);
        assertEquals(SN, pn.getText().toString());

        bind.findViewById(R.id.scan).performClick(); // the code is removed again in the scanner
        MenuActivity scan = Ui.nextForResult(bind, MenuActivity.class);
        ListView list = scan.findViewById(R.id.listView_id);
        // Long-pressing the only scanned entry and confirming the dialog removes it, so the
        // scanner answers with an empty code, which clears the field.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Ui.dialog().findViewById(R.id.submit).performClick();
        scan.findViewById(R.id.button_sure).performClick();
        Ui.answer(bind, scan);
        assertEquals("", pn.getText().toString());
        bind.findViewById(R.id.bind).performClick();
        // Binding with no code is refused, and the refusal text is shown in the debug view.
        Ui.until("refusal", () -> "请输入设备编码".equals(text(bind, R.id.debug)));
        // The stored status stays at its seeded value of 1, so the refused bind changed nothing on
        // the server.
        assertEquals(1, ((JSONObject) ApiServer.get().order("103").get("insuran_info")).getIntValue("status"));
    }
}
