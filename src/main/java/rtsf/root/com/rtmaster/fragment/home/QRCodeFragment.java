/*
 * Fetches a QR code image location from the server and shows it. initPage posts the token and id
 * from the host activity's launch intent to the QR-code endpoint. On status 1 it downloads the
 * image at the returned path into the qrcode ImageView. Any other status shows the server's msg as
 * a long toast, and a reply that cannot be parsed is only logged.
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
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class QRCodeFragment extends BaseFragment {

    public QRCodeFragment() {
        super(R.layout.qrcode);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", activity.getIntent().getStringExtra("token"));
        map.put("id", activity.getIntent().getStringExtra("id"));
        Log.i("QRCode____", "initPage: "+activity.getIntent().getStringExtra("id"));
        // The request runs asynchronously, and the callback below receives the raw response body
        // as a string.
        new HttpPostClient(getActivity(), "/mobile/setup/qrCode", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws if status is missing, so such a reply ends in the catch with
                    // nothing shown to the user.
                    int status = json.getInt("status");
                    Log.i("QRCode____", "httpServiceResult: "+status);
                    if (status == 1) {
                        String path = json.getString("data");
                        // An empty data path leaves the image view unchanged, and no message is
                        // shown.
                        if (path != null && !"".equals(path)) {
                            new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    // view is the final root passed to initPage, so the lookup
                                    // happens only after the download has delivered its bitmap.
                                    ImageView imageView = (ImageView) view.findViewById(R.id.qrcode);
                                    imageView.setImageBitmap(bitmap);
                                }
                            }).execute(path);
                        }
                    } else {
                        String msg = json.getString("msg");
                        Toast.makeText(getActivity(), msg,
                                Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(map);
    }
}
