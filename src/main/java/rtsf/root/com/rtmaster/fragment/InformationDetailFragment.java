/*
 * Shows the "title" extra at once as the heading, then posts the "id" extra with appid and a
 * signature to api/faq/info. On status 1 the reply's title, if present, replaces the heading and
 * its content is rendered as HTML. Any other status shows msg in a toast. JSON errors are only
 * logged.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * One FAQ article: the "title" extra as heading, the content loaded from "api/faq/info" by the "id"
 * extra.
 */
public class InformationDetailFragment extends BaseFragment {
    TextView titleView;
    TextView contentView;

    public InformationDetailFragment() {
        super(R.layout.faq_detail_page);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.faq_detail_title);
        contentView = (TextView) view.findViewById(R.id.faq_detail_content);
        titleView.setText(getActivity().getIntent().getStringExtra("title"));
        // Called after both views are bound, because the async callback writes into them.
        loadData(getActivity().getIntent().getStringExtra("id"));
    }

    private void loadData(String id) {
        // Signed over appid, id and key; the key itself is not sent.
        HashMap signMap = new HashMap();
        signMap.put("appid", ListViewPage.Appid);
        signMap.put("id", id);
        signMap.put("key", ListViewPage.Appkey);
        String signs = ListViewPage.sign(signMap);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "api/faq/info", 100, new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The isNull check keeps the intent's title when the server's title is
                        // missing or JSON null.
                        if (!data.isNull("title")) {
                            titleView.setText(data.getString("title"));
                        }
                        // Html.fromHtml turns the HTML markup in content into styled text for the
                        // TextView.
                        contentView.setText(Html.fromHtml(data.getString("content")));
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        HashMap params = new HashMap();
        params.put("id", id);
        params.put("appid", ListViewPage.Appid);
        params.put("signs", signs);
        httpPostClient.execute(params);
    }
}
