/*
 * Fetches the current user's profile and fills the profile screen: name, work number, service
 * areas, address, mobile, verification state and avatar. initPage stores the root view and defers
 * loadData by 10 ms. loadData sends the login token behind a loading overlay, and the callback
 * writes each value into its TextView in order. The avatar is fetched by a second async task,
 * which sets the bitmap on the photo ImageView when it arrives.
 */
package rtsf.root.com.rtmaster.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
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

public class MyProfileFragment extends BaseFragment {

    /**
     * Root view used by the response callbacks, which run after initPage has returned.
     */
    private View view;


    public MyProfileFragment() {
        super(R.layout.myprofile);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                },10);

    }

    protected void loadData(){
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("token",activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/user/getInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String json) {
                Log.i("aaksgduagdagdysag","httpServiceResult: "+json);
                try {
                    // Dismissed before parsing so the overlay closes whatever the reply contains.
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(json);
                    // Only status 1 updates the screen; any JSONException part way through stops
                    // the update and leaves the remaining widgets as they were.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        ((TextView) view.findViewById(R.id.home_self_name)).setText(data.getString("username"));
                        ((TextView) view.findViewById(R.id.work_number)).setText("工号："+data.getString("id"));
                        TextView textView = (TextView) view.findViewById(R.id.service_area);
                        // getJSONArray throws if service_area is absent or is not an array, which
                        // skips every field written after this point.
                        JSONArray array = data.getJSONArray("service_area");
                        String cont="";
                        if(array!=null && array.length()>0){
                           for(int i=0;i<array.length();i++){
                               JSONObject temp = array.getJSONObject(i);
                               Log.i("agdsyagdydq___1","httpServiceResult: "+temp);
                               // Each area adds province then city and a trailing space, so two
                               // areas give "P1C1 P2C2 " and an empty array gives an empty label.
                               cont=cont+temp.getString("province")+temp.getString("city")+" ";
                           }
                        }

                        Log.i("agdsyagdydq___1","httpServiceResult: "+cont);
                        textView.setText(cont);
                        ((TextView) view.findViewById(R.id.address)).setText(data.getString("address"));
                        ((TextView) view.findViewById(R.id.mobile)).setText(data.getString("mobile"));
                        TextView authentication = ((TextView) view.findViewById(R.id.authentication));
                        // Only the exact string "0" shows the unverified label; any other value,
                        // including an empty string, shows the verified label.
                        if("0".equals(data.getString("authentication"))){
                            authentication.setText("未认证");
                        } else {
                            authentication.setText("已认证");
                        }
                        String avatarUrl = data.getString("avatar_url");
                        // An empty avatar_url skips the download, so the photo view keeps whatever
                        // image the layout gives it.
                        if(avatarUrl!=null && !"".equals(avatarUrl)){
                            // The bitmap arrives later on its own task and is set on
                            // home_self_photo through the saved root view.
                            new ImageAsyncTask(new ImageAsyncTaskResult() {
                                @Override
                                public void imageAsyncTaskResult(Bitmap bitmap) {
                                    ((ImageView) view.findViewById(R.id.home_self_photo)).setImageBitmap(bitmap);
                                }
                            }).execute(avatarUrl);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(params);
    }

}
