/*
 * Launch screen that walks the user through a fixed start-up sequence and then hands off to the
 * home or login screen. The sequence runs in order: a privacy-profile dialog on first run, then
 * the runtime permission request, then on Android 6.0+ the overlay permission check, and finally
 * checkLogin. Each step moves to the next only from its own callback. The "master" preferences
 * flag isRead decides whether the profile dialog appears. checkLogin also starts an asynchronous
 * version check whose response can open the update screen after this activity has finished.
 */
package rtsf.root.com.rtmaster;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easypermission.EasyPermission;
import com.easypermission.GrantResult;
import com.easypermission.PermissionRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.updateapp.activity.ShowUpdateActivity;
import rtsf.root.com.rtmaster.updateapp.util.permission.PermissionHelper;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.NewDialog;

public class MainActivity extends AppCompatActivity{

    private final int REQUEST_SETTING = 10;

    /**
     * Only the length of this array is used, in goCheckPermission, where it is compared with the
     * size of the grant result map.
     */
    final String [] permissionArrays = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE
    };

    final int permissionSize = permissionArrays.length;

    final int[] permissionInfo = new int[] {
            R.string.open_location_permit,
            R.string.open_storage_permit,
            R.string.open_sms_permit,
            R.string.open_camea_permit,
            R.string.open_call_permit,
            R.string.open_notification_permit};

    final int infoSize = permissionInfo.length;

    private PermissionHelper permissionHelper;

    private SharedPreferences iPreferences;

    private SharedPreferences.Editor iEditor;

    String TAG = "MainActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, which is why the title and
        // fullscreen flags are set first; requesting it afterwards throws.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        iPreferences = getSharedPreferences("master",MODE_PRIVATE);

        // isRead is true only once the user has ticked the agreement box and pressed confirm.
        // Until then the profile dialog is shown on every launch.
        if (!iPreferences.getBoolean("isRead",false))
        {

            showProfileDialog(this);

        }else {

            goCheckPermission(this);

        }

    }

    /**
     * Both flags guard against stacking duplicate dialogs. Each is set when its dialog is shown
     * and cleared in that dialog's dismiss listener.
     */
    private boolean isDialogShowing = false;

    private boolean isProfileShowing = false;

    private void showProfileDialog(Activity activity){


        // A new dialog is built on every call. It is only shown when none is already visible, but
        // the window setup below still runs on it.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setCancelable(false);

        if (!isDialogShowing){

            alertDialog.show();

            isDialogShowing = true;

        }

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                isDialogShowing = false;

            }
        });

        // This setup follows show() because AlertDialog installs its own layout when it is first
        // shown, which would otherwise replace this custom content.
        Window window = alertDialog.getWindow ();

        if (window != null)
        {

            window.setBackgroundDrawableResource (R.drawable.common_profile_bg);

            window.setContentView (R.layout.dialog_profile);

            WindowManager.LayoutParams attributes = window.getAttributes ();

            DisplayMetrics displayMetrics = activity.getResources ().getDisplayMetrics ();

            int width = displayMetrics.widthPixels;

            int height = displayMetrics.heightPixels;

            // On a 1080x1920 display this gives 972x1382 pixels; the fractional 1382.4 is
            // truncated by the int cast.
            attributes.width = (int) (width * 0.9);

            attributes.height = (int) (height * 0.72);

            window.setAttributes (attributes);

            final Button iConfirm = (Button) window.findViewById (R.id.confirm);

            Button cancel = (Button) window.findViewById (R.id.cancel);

            TextView secret = (TextView) window.findViewById (R.id.secret);

            TextView profile = (TextView) window.findViewById (R.id.profile);

            TextView secret2 = (TextView) window.findViewById (R.id.secret2);

            // Checkbox changes are only staged in this editor. They reach disk only through
            // apply() in the confirm handler, so a cancel discards them.
            iEditor = iPreferences.edit();

            CheckBox checkBox = (CheckBox) window.findViewById (R.id.agree);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {

                    // The confirm button is usable only while the box is ticked, so isRead can be
                    // saved as true only with the box checked.
                    if (isChecked)
                    {

                        iConfirm.setEnabled(true);

                        iEditor.putBoolean("isRead",true);

                    }else {

                        iConfirm.setEnabled(false);

                        iEditor.putBoolean("isRead",false);

                    }

                }
            });

            iConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    iEditor.apply();

                    alertDialog.dismiss();

                    goCheckPermission(MainActivity.this);

                }
            });

            // Cancel leaves isRead unsaved but still continues to the permission step. The app
            // stays usable, and the dialog returns on the next launch.
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    alertDialog.dismiss();

                    goCheckPermission(MainActivity.this);

                }
            });

            // All three links open the same bundled page.
            secret.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    showWebDialog(MainActivity.this,PROFILE_URL);

                }
            });

            profile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showWebDialog(MainActivity.this,PROFILE_URL);

                }
            });

            secret2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showWebDialog(MainActivity.this,PROFILE_URL);

                }
            });



        }

    }

    private final String PROFILE_URL="file:///android_asset/profiles.html";

    /**
     * 在对话框中展示网页
     *
     * */
    private void showWebDialog(Activity activity,String url){

        // Uses the same show-once guard as showProfileDialog, but with its own flag, so it can
        // open on top of the profile dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setCancelable(false);

        if (!isProfileShowing){

            alertDialog.show();

            isProfileShowing = true;

        }

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                isProfileShowing = false;

            }
        });

        Window window = alertDialog.getWindow();

        if (window != null) {

            window.setBackgroundDrawableResource (R.drawable.common_profile_bg);

            window.setContentView(R.layout.dialog_profile_details);

            WindowManager.LayoutParams attributes = window.getAttributes ();

            DisplayMetrics displayMetrics = activity.getResources ().getDisplayMetrics ();

            int width = displayMetrics.widthPixels;

            int height = displayMetrics.heightPixels;

            // Spans the full width and 98% of the height, anchored to the top. On a
            // 1920-pixel-tall screen that is 1881 pixels.
            attributes.width = width;

            attributes.height = (int) (height * 0.98);

            window.setAttributes (attributes);

            window.setGravity(Gravity.TOP);

            final WebView iProfileView = (WebView) window.findViewById(R.id.profile_web);

            iProfileView.loadUrl(url);

            window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The WebView is destroyed before the dialog is dismissed, and each call
                    // inflates a fresh one, so the destroyed view is never reused.
                    iProfileView.destroy();

                    alertDialog.dismiss();

                }
            });


        }
    }

    private void goCheckPermission(final Activity iActivity){

        // The six permissions are requested in a single call. The flow continues only through
        // onGrant, and only when its map holds six entries.
        EasyPermission.with(iActivity)
                .addPermissions(Manifest.permission.CAMERA)
                .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .addPermissions(Manifest.permission.CALL_PHONE)
                .addPermissions(Manifest.permission.READ_SMS)
                .request(new PermissionRequestListener()
                {

            @Override
            public void onGrant(Map<String, GrantResult> result)
            {
                Log.d("权限申请",JSON.toJSONString(result)+"RESULT："+result.size()+"ARRAY："+permissionArrays.length);

                // Only the count is checked, not whether each permission was granted. With six
                // entries, 6 == 6 passes to the overlay check.
                if (result.size() == permissionArrays.length) {

                    checkAlertPermission(iActivity);

                }
            }

            @Override
            public void onCancel(String s) {


                // After a cancel only this toast is shown. The sequence stops there, and nothing
                // calls checkAlertPermission.
                Toast.makeText(MainActivity.this,"请给予权限,否则应用不能正常使用",Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void checkAlertPermission(final Activity iActivity){


        // Before Android 6.0 there is no runtime overlay permission, so those devices go straight
        // to checkLogin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){


            if (!Settings.canDrawOverlays(this)) {

                final NewDialog newDialog = new NewDialog(this,R.style.dialog,102,"权限设置","当前手机并无系统悬浮窗权限，请点击“确定”授予此权限。如果无此权限，荣泰师傅将无法正常使用","确定",new NewDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm)
                    {

                        dialog.dismiss();

                        // onGrant calls checkLogin whatever the result map holds. onCancel is
                        // empty, so cancelling here leaves the user on this screen.
                        EasyPermission.with(iActivity)
                                .addPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                                .request(new PermissionRequestListener() {

                                    @Override
                                    public void onGrant(Map<String, GrantResult> result)
                                    {

                                        checkLogin();

                                        Log.d("权限申请 悬窗",JSON.toJSONString(result));

                                    }

                                    @Override
                                    public void onCancel(String s) {



                                    }
                                });


                    }
                });

                newDialog.show();

            }else {


                Log.d("权限申请 悬窗",JSON.toJSONString("已经开启"));

                checkLogin();

            }

        }else {

            checkLogin();

        }


    }

    private void checkLogin(){

        SharedPreferences sharedPreferences = getSharedPreferences("BootStart", MODE_PRIVATE);

        // The database is opened readable and closed at once, before findAll reads LOGIN_INFO
        // through the same helper.
        DBUtil dbUtil = new DBUtil(MainActivity.this, 1);

        dbUtil.getReadableDatabase().close();

        // The version request is started before navigation and runs asynchronously. Its callback
        // may arrive after finish() below.
        initData();

        if (!sharedPreferences.getBoolean("bootStatus", false)) {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("bootStatus", true);

            // commit() writes synchronously, so bootStatus is on disk before the activity
            // finishes.
            editor.commit();
        }

        JSONArray jsonArray;
        try {

            // Any stored login row sends the user to the home screen, and an empty or null result
            // sends them to the login screen.
            jsonArray = dbUtil.findAll("LOGIN_INFO");

            if (jsonArray != null && jsonArray.length() > 0) {

                startActivityForResult(new Intent(this, HomeActivity.class), 1500);

            } else {

                startActivityForResult(new Intent(this, LoginActivity.class), 1500);

            }
            // Runs only if findAll did not throw. On a JSONException nothing is started and this
            // activity stays open.
            this.finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    private void initData() {

        // This is a static field, so every HttpPostClient created after this point shares the base
        // address.
        HttpPostClient.requestURL = "http://server.example/admin.php?s=";

        HttpPostClient loadTask = new HttpPostClient(this, "/admin/index/updateAppVersion", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String response) {

                try {
                    Log.e("sld", "httpServiceResult: " + response);
                    JSONObject data = new JSONObject(response);
                    if (data.getInt("status") == 1) {
                        JSONObject object = data.getJSONObject("data");
                        Log.d(object.getString("url") + "检测版本", object.getString("version"));
                        // JSONObject.getString returns the text "null" for a JSON null, which is
                        // why the literal string is compared. The check is equality, not ordering.
                        // With a local "2.0.12", a server "2.0.13" and a server "2.0.11" both lead
                        // to the update screen.
                        if (object.getString("url").equals("null") || object.getString("version").equals("null") || object.getString("version").equals(getLocalVersionName(MyApp.getApplication()))) {
                            MyApp.isShowDown = false;
                        } else {
                            // The static MyApp.isShowDown flag records whether an update prompt
                            // was raised, for code elsewhere to read.
                            MyApp.isShowDown = true;
                            showDailog(object.getString("url"), object.getString("version"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("检测版本", e.getMessage());
                    e.printStackTrace();
                }

            }
        });

        // The POST body carries the installed versionName plus fixed platform and system values.
        HashMap<String, String> mapPost = new HashMap<String, String>();
        mapPost.put("version", getLocalVersionName(MainActivity.this));
        mapPost.put("type", "android");
        mapPost.put("system", "master");

        loadTask.execute(mapPost);
    }



    /*获取本地版本号*/
    public static int getLocalVersion(Context context) {
        // Returns 0 when the package lookup fails, which a caller can tell apart from any real
        // versionCode of 1 or more.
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


    //    获取版本名称，与服务器对比
    public static String getLocalVersionName(Context ctx) {
        // Returns an empty string on lookup failure. The update check compares it with the server
        // version, so an empty name counts as different.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    private void showDailog(String url, String versionCode) {

        Intent updataIntent = new Intent(this, ShowUpdateActivity.class);
        // The server sends a path relative to the host, and the host is prefixed here. The second
        // extra carries the server's version name under the key "info".
        updataIntent.putExtra("versionsUrl", "http://server.example/" + url);
        updataIntent.putExtra("info", versionCode);
        // NEW_TASK lets this start from the network callback even when this activity has already
        // finished.
        updataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(updataIntent);

    }



}
