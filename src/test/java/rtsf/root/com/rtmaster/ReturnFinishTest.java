/*
 * Robolectric tests for finishing an in-progress return order opened from the home screen's list.
 * Each tap on save is refused with a toast until the next required item is supplied, so the test
 * pins down the order of the checks. A complete submission is then read back from the local
 * ApiServer, and the page's result is handed to home, which refreshes its list. The second test
 * cancels the order on the server first, and the save is refused.
 */
package rtsf.root.com.rtmaster;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pizidea.imagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rtsf.root.com.rtmaster.RepairFinishTest.photo;
import static rtsf.root.com.rtmaster.RepairFinishTest.scan;
import static rtsf.root.com.rtmaster.RepairFinishTest.toastOf;

/** Completing an in-progress return order. */
@RunWith(RobolectricTestRunner.class)
public class ReturnFinishTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Reset after start so each test begins from the server's seed orders, whatever an earlier
        // test changed.
        ApiServer.get().reset();
        // Uses the repair-finish tests' device setup, because the photo, scan and gallery helpers
        // used below come from there.
        RepairFinishTest.devices();
    }

    @Test
    public void returnWithPhotosCodeAndRemarkCompletesAndLeavesTheInProgressList() {
        HomeActivity home = Ui.home();
        MenuActivity page = RepairFinishTest.openRow(home, R.id.btn_back_info, "303");
        View save = page.findViewById(R.id.install_save);
        // Each save is tried before the next item is filled in. The required order is therefore
        // overall photo, packed photo, gift photo, front photo, then machine code. The remark
        // never raises a refusal.
        assertEquals("请上传整体照片", toastOf(save::performClick));
        photo(page, R.id.photo_first);
        assertEquals("请上传包装好照片", toastOf(save::performClick));
        // from the gallery, through the image picker and its compression
        assertEquals("上传成功", toastOf(() -> {
            // The second slot goes through the album choice of the picture sheet and then the
            // image picker, which has to finish by itself once the gallery answers it.
            RepairFinishTest.sheet(page, page.findViewById(R.id.photo_second), R.id.picture_list);
            ImagePickerActivity picker = Ui.next(page, ImagePickerActivity.class);
            RepairFinishTest.device(picker, Intent.ACTION_GET_CONTENT, RepairFinishTest.gallery());
            assertTrue(picker.isFinishing());
        }));
        assertEquals("请上传赠品照片", toastOf(save::performClick));
        photo(page, R.id.third);
        assertEquals("请上传正面+合拍照片", toastOf(save::performClick));
        photo(page, R.id.fourth);
        assertEquals("请填写机器编码", toastOf(save::performClick));
        scan(page, "B691-2024010001");
        ((EditText) page.findViewById(R.id.order_remark)).setText("包装箱已更换");

        assertEquals("提交成功", toastOf(save::performClick));
        assertTrue(page.isFinishing());
        Map<String, Object> order = ApiServer.get().order("303");
        // A completed return is stored with status 3.
        assertEquals(3, order.get("status"));
        assertEquals("B691-2024010001", order.get("mechanic_code"));
        assertEquals("包装箱已更换", order.get("mechanic_remark"));
        for (String k : new String[] {"machine_picture", "after_picture", "gift_picture", "exception_picture"}) {
            // Each of the four picture fields must name an upload whose bytes the server actually
            // kept.
            assertNotNull(k, ApiServer.get().uploadBytes((String) order.get(k)));
        }
        assertEquals(10001, shadowOf(page).getResultCode());
        // Row 303 is still shown at this point. So the list refresh is caused by the delivered
        // result, not by the page finishing.
        assertTrue(RepairFinishTest.row(home.getWindow().getDecorView(), "303", false));
        shadowOf(home).receiveResult(page.getIntent(), 10001, shadowOf(page).getResultIntent());
        // The refresh is a background request, so the test polls until the row disappears.
        Ui.until("list refreshed", () -> !RepairFinishTest.row(home.getWindow().getDecorView(), "303", false));
        // Order 304 is not affected and stays listed.
        assertTrue(RepairFinishTest.row(home.getWindow().getDecorView(), "304", false));
    }

    @Test
    public void returnCancelledMeanwhileIsRefusedAndThePageStays() {
        MenuActivity page = RepairFinishTest.openRow(Ui.home(), R.id.btn_back_info, "304");
        for (int slot : new int[] {R.id.photo_first, R.id.photo_second, R.id.third, R.id.fourth}) {
            photo(page, slot);
        }
        scan(page, "B691-2024010002");
        // The order is cancelled on the server after the form is complete but before save.
        ApiServer.get().order("304").put("status", 0);
        assertEquals("订单已经取消", toastOf(() -> page.findViewById(R.id.install_save).performClick()));
        assertFalse(page.isFinishing());
        // The refused save must not overwrite the cancelled status.
        assertEquals(0, ApiServer.get().order("304").get("status"));
    }
}
