/*
 * A settings page that links to the about, feedback and password screens, shows a version label
 * and the cache size, clears the cache, and logs out. Logout posts the stored token to the logout
 * endpoint, then deletes the local LOGIN_INFO record and calls ActivityCache.finishAll.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.setting.AboutUsFragment;
import rtsf.root.com.rtmaster.fragment.setting.EditPasswordFragment;
import rtsf.root.com.rtmaster.fragment.setting.UserBackFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.DataCleanManager;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class SettingFragment extends BaseFragment {
    public SettingFragment() {
        super(R.layout.setting);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        View about_us = view.findViewById(R.id.setting_about_us);
        View user_back = view.findViewById(R.id.setting_user_back);
        final TextView clearcache = (TextView) view.findViewById(R.id.setting_clear_cache);
        View edit_password = view.findViewById(R.id.setting_edit_password);
        TextView tv_version=(TextView) view.findViewById(R.id.version);
        // The version label is a fixed string in the code, not read from the package.
        tv_version.setText("版本  "+"2.0.12");
        about_us.setOnClickListener(new MenuClick(activity, AboutUsFragment.class));
        MenuClick back = new MenuClick(activity, UserBackFragment.class);
        // The feedback screen opens with its title button labelled "提交".
        back.setButtonTitle("提交");
        user_back.setOnClickListener(back);
        edit_password
                .setOnClickListener(new MenuClick(activity, EditPasswordFragment.class));
        view.findViewById(R.id.login_out).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> parm = new HashMap<>();
                JSONObject loginInfo;
                // Failures while reading the login info or starting the request are caught here,
                // so the local logout below still runs.
                try {
                    loginInfo = SettingFragment.this.activity.getLoginInfo();
                    parm.put("token", loginInfo.getString("token"));
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    new HttpPostClient(SettingFragment.this.getActivity(), "/mobile/user/logout", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject jsonObject = new JSONObject(result);
                                // Status 1 needs no action here; any other status shows the
                                // server's msg in a toast.
                                if (jsonObject.getInt("status") == 1) {
                                } else {
                                    Toast.makeText(SettingFragment.this.activity, jsonObject.getString("msg"),
                                            Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(parm);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs right after the request is started, not in its callback, so the stored
                // login is removed and finishAll is called without waiting for the server's
                // answer.
                dbUtil = new DBUtil(activity, 1);
                dbUtil.delete("LOGIN_INFO");
                ActivityCache.finishAll();
            }
        });
        try {
            // getTotalCacheSize can throw; if it does, the label keeps the text from the layout.
            clearcache.setText(DataCleanManager.getTotalCacheSize(activity));//设置显示缓存文件的大小
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the size is computed again so that the label shows what remains.
                DataCleanManager.clearAllCache(activity);
                Toast.makeText(activity, "清理完成", Toast.LENGTH_LONG).show();
                try {
                    clearcache.setText(DataCleanManager.getTotalCacheSize(activity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private DBUtil dbUtil;
}
