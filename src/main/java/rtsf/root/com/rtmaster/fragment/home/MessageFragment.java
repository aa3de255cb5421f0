/*
 * Shows the user's messages as a paged list. A pull-down on the PtrClassicFrameLayout reloads from
 * page 1, and the XListView footer loads further pages. The page field is shared between the two
 * paths: onRefreshBegin resets it to 1, while onLoadMore increments it before the request.
 * loadData's freshType picks between replacing the list (1) and appending to it (2). Each reply
 * stops both indicators. A short page, null data or a failed status turns off load-more until the
 * next pull-down.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.View;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class MessageFragment extends BaseFragment implements PtrHandler, XListView.IXListViewListener{
    private PtrClassicFrameLayout ptrFrame;
    private XListView listView;
    /**
     * The adapter is given this same array, so appends show after notify; on a refresh a new array
     * is made and must be handed to the adapter again.
     */
    private  JSONArray messages = new JSONArray();
    private MessageAdapter messageAdapter;
    private BackgroundDarkPopupWindow popupWindow;
    private View view;
    /**
     * Pages are numbered from 1, and each request asks for pageSize rows.
     */
    private int page = 1;
    private int pageSize = 10;

    public MessageFragment() {
        super(R.layout.message);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        this.view = view;
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
        messageAdapter = new MessageAdapter(getActivity(), messages);
        listView = (XListView) view.findViewById(R.id.message_listview);
        listView.setAdapter(messageAdapter);
        listView.setPullLoadEnable(true);
        // Pull-down refresh is handled by ptrFrame instead, so XListView's own refresh stays off
        // and onRefresh is left empty.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        ptrFrame.setPtrHandler(this);

        view.postDelayed(
                new Runnable() {
                    public void run() {
                        // The first load behaves like a pull-down (page 1, freshType 1) and also
                        // opens a loading popup that the reply closes.
                        popupWindow = DialogUtil.openLoading(activity, MessageFragment.this.view);
                        loadData(1);
                    }
                }

        , 10);
    }

    /**
     * synchronized covers only building and starting the request; the reply is handled later in
     * the callback.
     */
    protected synchronized void loadData(final int freshType){
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            // If the login info has no token, the exception also skips page and rows, and the
            // request is still sent with an empty map.
            map.put("token",activity.getLoginInfo().getString("token"));
            map.put("page",page);
            map.put("rows",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpPostClient(getActivity(), "/mobile/user/listMessage",new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
               // Both the footer and the pull-down indicators are stopped on every reply, before
               // any parsing.
               stop();
                try {
                    // Only the first load opens a popup; on later replies it is already gone or
                    // still null, hence the check.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    JSONObject res = new JSONObject(result);
                    int status = res.getInt("status");

                    if ( freshType == 1 ) {
                        messages = new JSONArray();
                    }
                    if ( status == 1 ) {
                        JSONArray datas = null;
                        if (!res.isNull("data")) {
                            datas =  res.getJSONArray("data");
                        }
                        if (datas != null) {
                            for (int i = 0; i < datas.length(); i++) {
                                messages.put(datas.getJSONObject(i));
                            }
                            // With pageSize 10, a reply of 7 rows turns load-more off; exactly 10
                            // leaves it on, and a following empty page turns it off.
                            if (datas.length() < pageSize) {
                                listView.setPullLoadEnable(false);
                            }
                        }else {
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    if ( freshType == 1 ) {
                        // Appends change the array the adapter already holds, but a refresh made a
                        // new array that the adapter must be given here.
                        messageAdapter.setItemList(messages);
                    }
                    messageAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // An unreadable reply to a load-more leaves that page to be asked for again.
                    if (freshType == 2) {
                        page--;
                    }
                    e.printStackTrace();
                }
            }
        }).execute(map);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The library's default check allows the pull-down only when the list can scroll no
        // further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        page = 1;
        // Load-more is turned back on here because an earlier short page may have disabled it.
        listView.setPullLoadEnable(true);
        loadData(1);
    }

    @Override
    public void onRefresh() {

    }

    public void stop() {
        listView.stopLoadMore();
        ptrFrame.refreshComplete();
    };

    @Override
    public void onLoadMore() {
        // page is advanced before the request; an unreadable reply rolls it back.
        page++;
        loadData(2);
    }
}
