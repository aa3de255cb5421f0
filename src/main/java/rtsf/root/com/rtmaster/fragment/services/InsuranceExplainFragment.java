/*
 * Shows the bundled page insurance.html from the app assets in a WebView that fills this fragment.
 * initPage turns on wide viewport, overview mode and JavaScript and disables caching before it
 * loads the page, and onDestroy destroys the WebView after the fragment's own teardown.
 */
package rtsf.root.com.rtmaster.fragment.services;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class InsuranceExplainFragment extends BaseFragment {

    WebView iExplainWV;

    public InsuranceExplainFragment() {
        super(R.layout.fragment_insurance_explain);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        iExplainWV = (WebView) view.findViewById(R.id.wv_explain);
        WebSettings webSettings = iExplainWV.getSettings();
        //自适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        WebViewClient viewClient = new WebViewClient();
        iExplainWV.setWebViewClient(viewClient);
        iExplainWV.loadUrl("file:///android_asset/insurance.html");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        iExplainWV.destroy();
    }

}
