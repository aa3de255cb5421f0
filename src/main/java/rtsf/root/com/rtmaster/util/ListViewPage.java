package rtsf.root.com.rtmaster.util;

import android.view.View;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.SystemFragment;
import rtsf.root.com.rtmaster.fragment.home.ItemContentAdapter;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * One paged list: pull-down refresh through the PtrClassicFrameLayout, load-more through the
 * XListView, rows built by the owning fragment's getView through ItemContentAdapter. The first
 * page loads as soon as setPostUrl is called.
 */
public class ListViewPage implements PtrHandler, XListView.IXListViewListener {

    /**
     * Message / FAQ server; its requests are signed with Appid and Appkey (see sign).
     */
    public static String MessageUrl = "http://msg.example";
    public static String Appid = "rtmaster";
    /**
     * Signed requests put this only into the signing map, never into the parameters.
     */
    public static String Appkey = "8dd406a4034fcd48";

    private BaseActivity activity;
    private XListView listView;
    private PtrClassicFrameLayout ptrFrame;
    private ItemContentAdapter adapter;
    /**
     * Replaced by a new array when page 1 arrives, so the adapter is handed it again through
     * setItems.
     */
    private JSONArray items = new JSONArray();
    private int page = 1;
    /**
     * Page size sent as "rows"; a page with fewer items ends load-more.
     */
    private int rows = 10;
    /**
     * Number of the request sent last; an answer to an older request is dropped.
     */
    private int requestNo = 0;
    private String postUrl;
    private int type;
    private Object extra;
    private String startTime;
    private String endTime;

    /**
     * viewId is handed to the fragment's getView with every row: a row layout, or for some lists
     * the tab type.
     */
    public ListViewPage(BaseActivity activity, XListView listView, PtrClassicFrameLayout ptrFrame, BaseFragment fragment, int viewId) {
        this.activity = activity;
        this.listView = listView;
        this.ptrFrame = ptrFrame;
        adapter = new ItemContentAdapter(activity, items, fragment, viewId);
        listView.setAdapter(adapter);
        // Pull-down refresh goes through ptrFrame, so XListView's own is turned off.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        ptrFrame.setPtrHandler(this);
    }

    /**
     * url is a path under HttpPostClient.requestURL, or a full URL when extra is the
     * "SystemFragment" marker (signed GET). type is sent as "type"; a String extra other than the
     * marker is sent as "sort".
     */
    public void setPostUrl(String url, int type, Object extra) {
        this.postUrl = url;
        this.type = type;
        this.extra = extra;
        // Calling again restarts from page 1; answers to earlier requests are then dropped.
        onRefresh();
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * date as "yyyy-M-d" or "yyyy-MM-dd", kept as yyyy-MM-dd; null removes the filter. Takes
     * effect at the next refresh.
     */
    public void setStartTime(String date) {
        startTime = formatDate(date);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String date) {
        endTime = formatDate(date);
    }

    /**
     * Reloads from page 1.
     */
    @Override
    public void onRefresh() {
        // Before setPostUrl a pull or scroll loads nothing.
        if (postUrl == null) {
            return;
        }
        page = 1;
        // Re-enables load-more that a short or failed page turned off.
        listView.setPullLoadEnable(true);
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        if (postUrl == null) {
            return;
        }
        page++;
        loadData(page);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh();
    }

    private void loadData(final int loadPage) {
        // Each refresh or load-more gets a new number; only the latest answer is shown, so a
        // refresh discards a pending load-more.
        final int number = ++requestNo;
        HashMap<String, String> params = new HashMap<>();
        JSONObject loginInfo = activity.getLoginInfo();
        // isNull is true for a missing key and for JSON null; no "token" is sent then.
        if (loginInfo != null && !loginInfo.isNull("token")) {
            params.put("token", loginInfo.optString("token"));
        }
        params.put("page", String.valueOf(loadPage));
        params.put("rows", String.valueOf(rows));
        params.put("type", String.valueOf(type));
        if (startTime != null) {
            params.put("start_time", startTime);
        }
        if (endTime != null) {
            params.put("end_time", endTime);
        }
        // equals is false for a null or non-String extra, so only the exact marker string signs.
        boolean signed = SystemFragment.class.getSimpleName().equals(extra);
        if (extra instanceof String && !signed) {
            params.put("sort", (String) extra);
        }
        AsyncTaskResult result = new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String body) {
                if (number != requestNo) {
                    return;
                }
                showPage(loadPage, body);
            }
        };
        if (signed) {
            params.put("appid", Appid);
            // Copied so "key" goes into the signature but not the request; every parameter must
            // already be in params here, since one added later would not be signed.
            Map<String, String> signMap = new HashMap<>(params);
            signMap.put("key", Appkey);
            params.put("signs", sign(signMap));
            new HttpGetClient(postUrl, result).execute(params);
        } else {
            new HttpPostClient(activity, postUrl, result).execute(params);
        }
    }

    private void showPage(int loadPage, String body) {
        // Ends both loading indicators, whichever gesture started the request.
        listView.stopLoadMore();
        ptrFrame.refreshComplete();
        if (loadPage == 1) {
            // Only page 1 clears old rows; later pages append.
            items = new JSONArray();
        }
        try {
            JSONObject res = new JSONObject(body);
            JSONArray data = res.optJSONArray("data");
            // getInt throws when "status" is missing or not numeric, handled as failure below; a
            // failed page 1 leaves an empty list.
            if (res.getInt("status") == 1 && data != null) {
                for (int i = 0; i < data.length(); i++) {
                    items.put(data.getJSONObject(i));
                }
                // A short page is the last one.
                if (data.length() < rows) {
                    // Example: rows 10 and 7 items means no more pages; exactly 10 allows one more
                    // load, which may come back empty.
                    listView.setPullLoadEnable(false);
                }
            } else {
                listView.setPullLoadEnable(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listView.setPullLoadEnable(false);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private static String formatDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Adds leading zeros to a single-digit month and day; the parse is lenient, so an
            // out-of-range day rolls into the next month. Unparsable text is kept unchanged.
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Signature of a signed request: the entries of params (which must hold "key" = Appkey)
     * sorted by key, joined as k1=v1&k2=v2..., MD5 as lower-case hex. Sent as "signs"; the key
     * itself is never sent.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts by case-sensitive String order, upper case before lower case; values are
        // joined without URL encoding. The server must build the text the same way.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.toString().getBytes(Charset.forName("UTF-8")));
            // Signum 1 keeps the number positive, and %032x keeps leading zeros, so the hex is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
