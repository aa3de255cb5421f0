/*
 * Shows a payment QR code: the image URL, company name and amount come from the host activity's
 * intent, ImageAsyncTask downloads the image, and its callback fills in the QR image and both text
 * labels.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class WeChatFragment extends QRCodeFragment {
    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {


        HashMap<String, String> params = new HashMap<>();

        params.put("token", activity.getIntent().getStringExtra("token"));
        params.put("id", activity.getIntent().getStringExtra("itemId"));

        final String qrCodeUrl = activity.getIntent().getStringExtra("qrCodeUrl");
        final String company = activity.getIntent().getStringExtra("pay_company_name");
        final String amount = activity.getIntent().getStringExtra("total_amount");


        // With a null or empty URL nothing is loaded and the labels are not filled either, because
        // they are set only in the callback.
        if (qrCodeUrl != null && !"".equals(qrCodeUrl)) {
            new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {

                    ImageView imageView = (ImageView)view.findViewById(R.id.qrcode);

                    TextView tv_company = (TextView) view.findViewById(R.id.company_tootle_id);
                    TextView tv_pay = (TextView) view.findViewById(R.id.company_coast_id);
                    tv_company.setText(company);
                    // The amount is shown as passed in; a missing extra is concatenated as "null".
                    tv_pay.setText("付款金额: " + amount + " 元");

                    imageView.setImageBitmap(bitmap);

                }
            }).execute(qrCodeUrl);

        }
    }
}
