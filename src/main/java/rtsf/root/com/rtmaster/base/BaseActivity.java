/*
 * Base for the app's activities. onCreate sets the shared request base on HttpPostClient and
 * registers the activity in ActivityCache under a random UUID, and onDestroy removes that same
 * entry. Each instance also holds the login JSON and a list of objects for subclasses and
 * fragments. Static helpers read the app's version code and version name from PackageManager.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public abstract class BaseActivity extends Activity {
    /**
     * Computed per instance from the runtime class, so each subclass logs under its own simple
     * name.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Random key created in onCreate; it stays null until then and is the key onDestroy uses to
     * unregister.
     */
    private String activityName;
    /**
     * Stays null until setLoginInfo is called; fragments read the "token" field from it when they
     * build requests.
     */
    private JSONObject loginInfo;
    public List<Object> cache = new ArrayList<>();

    public String getActivityName() {
        return activityName;
    }

    /**
     * 设置登陆的信息
     */
    public void setLoginInfo(JSONObject info) {
        loginInfo = info;
    }

    /**
     * 获取登陆的信息
     */
    public JSONObject getLoginInfo() {

        return loginInfo;
    }

    /**
     * 基类的onCreate方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static assignment, so it changes the base for every HttpPostClient user and runs again
        // each time any activity is created.
        HttpPostClient.requestURL = "http://api.example/index.php?s=";

        // 以随机名称登记到ActivityCache
        activityName = UUID.randomUUID().toString();
        // A UUID key gives each instance its own entry, even two instances of the same class.
        ActivityCache.addActivity(activityName, this);
    }


    /**
     * 基类的onResume方法
     */
    protected void onResume() {
        super.onResume();
    }

    public void replaceFragment(BaseFragment fragmentTemp) {
    }

    public void addCache(Object act) {
        cache.add(act);
    }



    public List<Object> getCache() {
        return cache;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * 从ActivityCache中移除当前Activity
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same UUID key that onCreate registered.
        ActivityCache.removeActivity(activityName);
    }


    //  获得应用的版本号
    public static int getLocalVersion(Context context) {
        // Returns 0 when the package lookup throws NameNotFoundException.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    //获得应用的版本名称
    public static String getLocalVersionName(Context context) {
        // Returns an empty string when the package lookup fails.
        String localVersion = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
