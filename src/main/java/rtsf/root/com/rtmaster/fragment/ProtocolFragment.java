/*
 * Shows the registration agreement page in a WebView and keeps link navigation inside that view
 * instead of handing it to a browser.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class ProtocolFragment extends BaseFragment {
    public ProtocolFragment() {
        super(R.layout.protocol);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        WebView webView = (WebView) view.findViewById(R.id.regeister_protocol);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                // Returning true after loadUrl tells the WebView that the URL was handled here.
                return true;
            }
        });
        webView.loadUrl("http://company.example/Desktop/Notice_agreement.html");
    }
}
