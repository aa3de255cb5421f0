/*
 * Shows the bundled page baidumap.html in a WebView and exposes a JsInteface bridge named
 * BaiduView. The bridge is built from the latitude and longitude extras of the host activity's
 * intent and from the baidu.web.API_KEY value in the app's manifest metadata. Asset pages stay
 * inside the WebView, while other links open in an external viewer. The directions button reads
 * the coordinates from the bridge at click time. It opens a driving route in the Baidu Maps app
 * when that package is installed, and otherwise as a web page.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.JsInteface;

public class BaiDuFragment extends BaseFragment  {

    public BaiDuFragment() {
        super(R.layout.baidumap);
    }
    @Override
    protected void initPage(final View view, Bundle savedData) {
        WebView webView = (WebView) view.findViewById(R.id.baidumap);
        //进行页面设置
        WebSettings webSettings = webView.getSettings();
        // 启用数据库
        setData(webSettings);
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //应用自带的页面在WebView内部打开
        webView.setWebViewClient(new WebViewClient(){
            @Override
            //覆盖shouldOverrideUrlLoading 方法
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages load inside this WebView, which carries the bridge;
                // any other link opens in the system browser.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        // Either extra is null when the intent lacks it, and it is passed to the bridge as is.
        final String latitude = activity.getIntent().getStringExtra("latitude");
        final String longitude = activity.getIntent().getStringExtra("longitude");
        // Keeps its initial value if the package lookup throws.
        String baidu_api = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            baidu_api = appInfo.metaData.getString("baidu.web.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The bridge is added before loadUrl because WebView injects added interfaces only on the
        // next page load.
        final JsInteface jsInteface = new JsInteface(latitude, longitude, baidu_api);
        webView.addJavascriptInterface(jsInteface, "BaiduView");
        webView.loadUrl("file:///android_asset/baidumap.html");

        TextView toAddress = (TextView) view.findViewById(R.id.toAddress);
        toAddress.setText(activity.getIntent().getStringExtra("address"));

        view.findViewById(R.id.goBaiduMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The installed-app check chooses between the app's URL scheme, which needs only
                // the destination, and the web route, which also needs the origin.
                if(isAvilible(activity, "com.baidu.BaiduMap")) {
                    intent.setData(Uri.parse(String.format("baidumap://map/direction?destination=%s,%s&mode=driving", jsInteface.getLatitude(), jsInteface.getLongitude())));
                    startActivity(intent);
                    return;
                }
                intent.setAction("android.intent.action.VIEW");
                // The web route takes the origin from the bridge's from-coordinates, fixes the
                // region and tags the request with the app's package name as src.
                Uri content_url = Uri.parse(String.format("http://api.map.baidu.com/direction?origin=%s,%s&destination=%s,%s&mode=driving&region=北京&output=html&src=%s", jsInteface.getFromLatitude(), jsInteface.getFromLongitude(), jsInteface.getLatitude(), jsInteface.getLongitude(), "rtsf.root.com.rtmaster"));
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Points the WebView's geolocation database at the app-private directory that Context.getDir
     * names "database", creating that directory if needed.
     */
    private void setData(WebSettings webSettings){
        webSettings.setDatabaseEnabled(true);
        Context ctx = getActivity().getApplicationContext();
        String dir = ctx.getDir("database", getActivity().MODE_PRIVATE).getPath();
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);

    }

    /** 判断是否安装了指定程序
     * @param context 上下文
     * @param packageName 程序包名
     * @return true 表示已安装 ，false表示未安装
     */
    private boolean isAvilible( Context context,String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if(packageInfos != null){
            // Copies every returned package name into a list so that contains can test for the
            // target name.
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }
}
