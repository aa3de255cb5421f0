/*
 * Overrides QRCodeFragment's initPage entirely, without calling super, to load a QR image for one
 * order. It posts the host intent's token, and its itemId under the key id, to the setup qrCode
 * endpoint. When the JSON reply has status 1 and a non-empty data string, it passes that string to
 * ImageAsyncTask and puts the resulting bitmap into the qrcode ImageView. Any other status shows
 * the server's msg.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class FocusFragment extends QRCodeFragment {


    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        HashMap<String, String> params = new HashMap();
        params.put("token", activity.getIntent().getStringExtra("token"));
        // The order id is sent under the key id here, whereas DhjjFragment sends it as order_id.
        params.put("id", activity.getIntent().getStringExtra("itemId"));
        Log.i("Guzhu_____123", "initPage: " + activity.getIntent().getStringExtra("itemId"));
        new HttpPostClient(getActivity(), "/mobile/setup/qrCode", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    Log.i("Guzhu_____123", "httpServiceResult: " + json);
                    if (json.getInt("status") == 1) {
                        String img_uri = json.getString("data");
                        // A reply like {"status":1,"data":""} starts no image task and leaves the
                        // ImageView unchanged.
                        if (img_uri != null && !"".equals(img_uri)) {
                            new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap result) {
                                    // The ImageView is looked up only when the bitmap arrives,
                                    // through the final view captured from initPage.
                                    ImageView imageView = (ImageView) view.findViewById(R.id.qrcode);
                                    imageView.setImageBitmap(result);
                                }
                            }).execute(img_uri);
                        }
                    } else {
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed replies, or replies missing status or msg, are only logged; the
                    // user sees no message.
                    e.printStackTrace();
                }
            }
        }).execute(params);


    }

}
