/*
 * Shows a payment QR code page from the hosting activity's intent extras: it reads the QR code
 * URL, company name and total amount, and when the URL is non-empty hands it to ImageAsyncTask,
 * whose result callback puts the returned Bitmap into the qrcode view and fills the company and
 * amount labels.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class AliPayFragment extends QRCodeFragment {


    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        Map<String,String> map = new HashMap<>();
        map.put("token",activity.getIntent().getStringExtra("token"));
        map.put("id",activity.getIntent().getStringExtra("itemId"));
        Log.i("zhifubao", "initPage: "+activity.getIntent().getStringExtra("itemId"));

        final String qrCodeUrl = activity.getIntent().getStringExtra("qrCodeUrl");
        final String company = activity.getIntent().getStringExtra("pay_company_name");
        final String amount = activity.getIntent().getStringExtra("total_amount");
        Log.i("zhifubao", "initPage: "+activity.getIntent().getStringExtra("qrCodeUrl"));



        // The labels are filled only inside the callback, so with a null or empty URL neither the
        // image nor the company and amount text is set and the layout defaults stay.
        if(qrCodeUrl !=null && !"".equals(qrCodeUrl)){
                    new ImageAsyncTask(new ImageAsyncTaskResult() {
                        @Override
                        public void imageAsyncTaskResult(Bitmap data) {
                            ImageView qrCode = (ImageView)view.findViewById(R.id.qrcode);
                            TextView company_title = (TextView) view.findViewById(R.id.company_tootle_id);
                            TextView company_coast = (TextView) view.findViewById(R.id.company_coast_id);
                            company_title.setText(company);
                            // Example: an amount extra of "12.50" is shown as "付款金额: 12.50 元"; a
                            // missing extra is concatenated as the text "null".
                            company_coast.setText("付款金额: "+amount+ " 元");
                            qrCode.setImageBitmap(data);
                        }
                    }).execute(qrCodeUrl);
        }
    }
}
