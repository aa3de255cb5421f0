/*
 * Shows one banner's detail. Once the page is built, it posts the banner id and the login token to
 * the advert view endpoint. It then fills the title, time and HTML content views from the reply
 * and fetches the picture on a second task. The loading overlay opened before the request is
 * closed when the reply arrives.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class BannerDetailFragment extends BaseFragment {
    private JSONObject loginInfo = null;
    private View view = null;
    private String TAG = "BannerDetailFragment";

    public BannerDetailFragment() {
        super(R.layout.banner_detail);
    }

    @Override
    protected void initPage(View theView, Bundle savedInstanceState) {
        this.loginInfo = activity.getLoginInfo();
        this.view = theView;
        // loadData is posted to the view's queue with a 10 ms delay instead of being called here,
        // so the request and the loading overlay start only after initPage has returned, on the UI
        // thread.
        theView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData() {
        // 访问网络
        HashMap<String, String> params = new HashMap<>();
        // If the login info has no token, getString throws before the id is put, so the request
        // goes out with neither field.
        try {
            params.put("token", this.loginInfo.getString("token"));
            params.put("id", this.activity.getIntent().getStringExtra("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow backgroundDarkPopupWindow = DialogUtil.openLoading(this.activity, view);
        HttpPostClient httpPostClient = new HttpPostClient(this.getActivity(), "/mobile/advert/view", new AsyncTaskResult() {

            public void httpServiceResult(String result) {
                Log.i(TAG, "httpServiceResult: " + result);
                try {
                    // The overlay is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    backgroundDarkPopupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 1 fills the page; any other status leaves the views as laid out
                    // and shows no message.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        ((TextView) view.findViewById(R.id.title)).setText(obj.getString("title"));
                        ((TextView) view.findViewById(R.id.create_time)).setText(obj.getString("create_time"));
                        ((TextView) view.findViewById(R.id.content)).setText(Html.fromHtml(obj.getString("content")));
                        // 下載圖片
                        String pictureUrl = obj.getString("picture_url");
                        if (pictureUrl != null) {
                            // The picture is fetched separately from the reply; its callback sets
                            // the bitmap into the picture_url image view when the download ends.
                            ImageAsyncTask task = new ImageAsyncTask((new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    ((ImageView) view.findViewById(R.id.picture_url)).setImageBitmap(bitmap);
                                }
                            }));
                            task.execute(pictureUrl);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.execute(params);
    }
}
