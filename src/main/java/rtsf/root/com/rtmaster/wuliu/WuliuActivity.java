package rtsf.root.com.rtmaster.wuliu;

import android.os.Bundle;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * 物流信息: the tracking number and carrier passed by the order pages.
 */
public class WuliuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuliu_page);
        // null, "" and the literal string "null" all count as no carrier.
        String company = getIntent().getStringExtra("logistics_company");
        // The work-sheet pages pass their track_company here, which may be empty; log_company
        // is the other name the server gives the carrier.
        if (company == null || company.length() == 0 || company.equals("null")) {
            company = getIntent().getStringExtra("log_company");
        }
        // The same three empty forms are checked on the fallback. "无" is shown when neither extra
        // names a carrier.
        if (company == null || company.length() == 0 || company.equals("null")) {
            company = "无";
        }
        ((TextView) findViewById(R.id.wuliu_no)).setText(getIntent().getStringExtra("logistics_no"));
        ((TextView) findViewById(R.id.wuliu_company)).setText(company);
    }
}
