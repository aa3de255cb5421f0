/*
 * Shows a four-page ViewPager driven by four tab labels: page 0 is a settlement summary, and pages
 * 1 to 3 are order lists set up through the parent's createTab with indexes 1, 2 and 3. On start,
 * initPage runs initView, which builds all pages and asks the server whether the settle button
 * must be disabled. It then waits for page 0's first layout before fetching statistics, which are
 * drawn as a custom view sized to that layout and written into four text rows through OrderHandler
 * message 1001. Tab taps move the pager, and only onPageSelected restyles the tabs and records
 * currentListView, which onResume uses to refresh the visible list.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.XListViewFresh;
import rtsf.root.com.rtmaster.roundview.duizhang_all_imageView;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * Acts as its own tab click listener, page change listener, pull-to-refresh handler and
 * XListViewFresh callback, so all four roles share the fields below.
 */
public class MyOrderInfoListFragment extends OrderListParent implements PtrHandler, View.OnClickListener, ViewPager.OnPageChangeListener, XListViewFresh {
    /**
     * Tab labels for pages 0 to 3 in order; at any time one of them has white text on
     * home_text_shape_is and the rest are unselected.
     */
    private TextView textView1, textView2, textView3, textView4;
    private ViewPager viewPager;
    /**
     * Pages in adapter order; index 0 must be the summary page because OrderHandler reads its text
     * rows from viewlist.get(0).
     */
    private ArrayList<View> viewlist;
    /**
     * Settle button on page 0; once the isCharge check or a successful charge disables it, nothing
     * in this class enables it again.
     */
    private Button button;
    /**
     * Handler on the main thread that carries both the button updates posted from network
     * callbacks and message 1001 with the statistics reply.
     */
    private OrderHandler handler;
    private JSONObject loginInfo = null;
    /**
     * The layout handed to the parent is orderinfolist, which must contain the four tab labels and
     * myorder_viewpager looked up in initView.
     */
    public MyOrderInfoListFragment(){
        super(R.layout.orderinfolist);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // initView already starts requests whose callbacks use handler, and handler is only
        // assigned on the next line, after initView returns.
        initView(view);
        handler = new OrderHandler();
    }

    /**
     * Posts the login token to /mobile/incomeHistory/isCharge; a status of "0" disables the settle
     * button, and any other status leaves it as it is. If the token is missing, the JSONException
     * is thrown before any request is sent.
     */
    void NetWork() {
        try {
            HashMap<String, String> NetWormap = new HashMap<>();
            NetWormap.put("token", activity.getLoginInfo().getString("token"));
            HttpPostClient NetWorClient = new HttpPostClient(getActivity(), "/mobile/incomeHistory/isCharge", new AsyncTaskResult() {
                @Override
                public void httpServiceResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (Integer.parseInt(jsonObject.getString("status")) == 0)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (button != null) {
                                        button.setBackgroundResource(R.drawable.duizhang_button_un);
                                        button.setEnabled(false);
                                    }
                                }
                            });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            NetWorClient.execute(NetWormap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only message code 1001 and ignores the rest. msg.obj must be the whole
     * chargeStatistical reply, whose data object holds totals plus setup, service and returned
     * sub-objects.
     */
    class OrderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                View view = viewlist.get(0);
                TextView Install_textview = (TextView) view.findViewById(R.id.Install_textview);
                TextView Update_textview = (TextView) view.findViewById(R.id.Update_textview);
                TextView Return_textview = (TextView) view.findViewById(R.id.Return_textview);
                TextView totaltext = (TextView) view.findViewById(R.id.totaltext);
                JSONObject jsonObject = null;
                try {
                    JSONObject object1 = (JSONObject) msg.obj;
                    jsonObject = object1.getJSONObject("data");
                    // Each row shows orders, units and amount, so countNumber 5, countProduce 7
                    // and totalAmount 300 appear as 5单/7台/300元; the sub-objects name their unit
                    // counts setup_count, repair_count and return_count.
                    totaltext.setText(jsonObject.getString("countNumber") + "单/" + jsonObject.getString("countProduce") + "台/" + jsonObject.getString("totalAmount") + "元");
                    JSONObject jsonObject1 = jsonObject.getJSONObject("setup");
                    Install_textview.setText(jsonObject1.getString("number") + "单/" + jsonObject1.getString("setup_count") + "台/" + jsonObject1.getString("countAmount") + "元");
                    JSONObject jsonObject2 = jsonObject.getJSONObject("service");
                    Update_textview.setText(jsonObject2.getString("number") + "单/" + jsonObject2.getString("repair_count") + "台/" + jsonObject2.getString("countAmount") + "元");
                    JSONObject jsonObject3 = jsonObject.getJSONObject("returned");
                    Return_textview.setText(jsonObject3.getString("number") + "单/" + jsonObject3.getString("return_count") + "台/" + jsonObject3.getString("countAmount") + "元");
                } catch (JSONException e) {
                    // A missing key stops filling at that row, so earlier rows keep their new text
                    // and later ones keep what they showed before.
                    e.printStackTrace();
                }
            }
        }
    }

    void initView(View view) {
        textView1 = (TextView) view.findViewById(R.id.myorderlist_textview_1);
        textView2 = (TextView) view.findViewById(R.id.myorderlist_textview_2);
        textView3 = (TextView) view.findViewById(R.id.myorderlist_textview_3);
        textView4 = (TextView) view.findViewById(R.id.myorderlist_textview_4);
        viewPager = (ViewPager) view.findViewById(R.id.myorder_viewpager);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        // Same styling onPageSelected gives position 0, applied here for the page the pager shows
        // first.
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setBackgroundResource(R.drawable.home_text_shape_is);
        viewPager.setOnPageChangeListener(this);
        viewlist = new ArrayList<>();
        // Builds four pages whose order must match the tab labels, the cases in onClick and the
        // switch in onPageSelected.
        for (int i = 0; i < 4; i++) {
            View view1 = null;


            if (i == 0) {
                try {
                    view1 = LayoutInflater.from(getActivity()).inflate(R.layout.duizhang_all, null, false);
                    button = (Button) view1.findViewById(R.id.button);
                    // The isCharge check runs as soon as the button exists, so an account the
                    // server reports as settled gets a disabled button on this page.
                    NetWork();
                    // Each tap posts the token to /mobile/incomeHistory/charge and shows the
                    // server's msg as a toast. Only status "1" also disables the button, so a
                    // disabled button stops further taps from this view.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("token", activity.getLoginInfo().getString("token"));
                                HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/incomeHistory/charge", new AsyncTaskResult() {
                                    @Override
                                    public void httpServiceResult(String result) {
                                        try {
                                            // As with the statistics below, a reply that comes
                                            // after the screen has left shows nothing.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (Integer.parseInt(jsonObject.getString("status")) == 1) {
                                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (button != null) {
                                                            Log.i("asrffdyysa", "run: 1111 ");
                                                            button.setBackgroundResource(R.drawable.duizhang_button_un);
                                                            button.setEnabled(false);
                                                        }
                                                    }
                                                });
                                            } else {
                                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                httpPostClient.execute(map);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    RelativeLayout relativeLayout = (RelativeLayout) view1.findViewById(R.id.duizhang_all_rel);
                    // The statistics wait for a layout pass because the chart view needs the
                    // measured height and width of duizhang_all_rel.
                    relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes the request run once, though
                            // global layout fires again on every later layout pass.
                            relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            final int height = relativeLayout.getHeight();
                            final int width = relativeLayout.getWidth();
                            HashMap<String, String> map = new HashMap<>();
                            try {
                                map.put("token", activity.getLoginInfo().getString("token"));
                                HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/IncomeHistory/chargeStatistical", new AsyncTaskResult() {
                                    @Override
                                    public void httpServiceResult(String result) {
                                        try {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (Integer.parseInt(jsonObject.getString("status")) == 1) {
                                                // The chart gets the measured size and the reply,
                                                // and the same reply then goes to OrderHandler as
                                                // message 1001 to fill the text rows.
                                                duizhang_all_imageView imageView = new duizhang_all_imageView(getActivity(), height, width, jsonObject);
                                                relativeLayout.addView(imageView);
                                                Log.i("test__ceishi", "handleMessage: ");
                                                Message message = handler.obtainMessage();
                                                message.what = 1001;
                                                message.obj = jsonObject;
                                                handler.sendMessage(message);
                                            } else {
                                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                httpPostClient.execute(map);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == 1) {
                view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);

                XListView listview = (XListView) view1.findViewById(R.id.item_listview);

                PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view1.findViewById(R.id.ultra_ptr_frame);
                // Pages 1 to 3 share item_view_pager_content and the row layout
                // fragment_duizhang_item and differ only in the index 1, 2 or 3 given to
                // createTab. The returned ListViewPage is kept so onResume can refresh it.
                secondPage = createTab(listview, ptrFrame, MyOrderInfoListFragment.class, 1, R.layout.fragment_duizhang_item);
            } else if (i == 2) {
                view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);

                XListView listview = (XListView) view1.findViewById(R.id.item_listview);

                PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view1.findViewById(R.id.ultra_ptr_frame);
                thirdPage = createTab(listview, ptrFrame, MyOrderInfoListFragment.class, 2, R.layout.fragment_duizhang_item);
            } else if (i == 3) {
                view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);

                XListView listview = (XListView) view1.findViewById(R.id.item_listview);

                PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view1.findViewById(R.id.ultra_ptr_frame);
                fourPage = createTab(listview, ptrFrame, MyOrderInfoListFragment.class, 3, R.layout.fragment_duizhang_item);
            }
            viewlist.add(view1);
        }
        // setPrimaryItem gives the page being shown bg_view_page and returns the previously shown
        // page, remembered in currentPage, to bg_view_page_false.
        BasePageAdapter basePageAdapter = new BasePageAdapter(viewlist, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (currentPage != null) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }
                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = view;
            }
        };
        viewPager.setAdapter(basePageAdapter);
        // ViewPager raises a limit below 1 to 1, so the neighbouring pages stay built.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
    }

    /**
     * Tapping the tab of the page already shown does nothing; otherwise it only moves the pager,
     * and the tab styling follows from onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myorderlist_textview_1:
                if (currentListView == 0) {
                    return;
                } else {
                    viewPager.setCurrentItem(0);
                    break;
                }
            case R.id.myorderlist_textview_2:
                if (currentListView == 1) {
                    return;
                } else {
                    viewPager.setCurrentItem(1);
                    break;
                }
            case R.id.myorderlist_textview_3:
                if (currentListView == 2) {
                    return;
                } else {
                    viewPager.setCurrentItem(2);
                    break;
                }
            case R.id.myorderlist_textview_4:
                if (currentListView == 3) {
                    return;
                } else {
                    viewPager.setCurrentItem(3);
                    break;
                }
        }
    }

    private View currentPage = null;
    /**
     * Index 0 to 3 of the page last selected; written only by onPageSelected and read by onClick
     * and getCurrentViewPager.
     */
    private int currentListView = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Gives the chosen tab white text on home_text_shape_is and the other three c_4EB1EC text on
     * home_text_shape_un, then records the index; a position outside 0 to 3 changes nothing.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                textView1.setTextColor(getResources().getColor(R.color.white));
                textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView4.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView1.setBackgroundResource(R.drawable.home_text_shape_is);
                textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                textView3.setBackgroundResource(R.drawable.home_text_shape_un);
                textView4.setBackgroundResource(R.drawable.home_text_shape_un);
                currentListView = 0;
                break;
            case 1:
                textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView2.setTextColor(getResources().getColor(R.color.white));
                textView3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView4.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                textView2.setBackgroundResource(R.drawable.home_text_shape_is);
                textView3.setBackgroundResource(R.drawable.home_text_shape_un);
                textView4.setBackgroundResource(R.drawable.home_text_shape_un);
                currentListView = 1;
                break;
            case 2:
                textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView3.setTextColor(getResources().getColor(R.color.white));
                textView4.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                textView3.setBackgroundResource(R.drawable.home_text_shape_is);
                textView4.setBackgroundResource(R.drawable.home_text_shape_un);
                currentListView = 2;
                break;
            case 3:
                textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                textView4.setTextColor(getResources().getColor(R.color.white));
                textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                textView3.setBackgroundResource(R.drawable.home_text_shape_un);
                textView4.setBackgroundResource(R.drawable.home_text_shape_is);
                currentListView = 3;
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private ListViewPage firstPage;
    /**
     * secondPage, thirdPage and fourPage hold the createTab results for pages 1, 2 and 3.
     */
    private ListViewPage secondPage;
    private ListViewPage thirdPage;
    private ListViewPage fourPage;

    /**
     * Returning to the screen reloads only the list that is showing. Page 0 maps to no
     * ListViewPage, so its statistics are not fetched again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ListViewPage currentPage = getCurrentViewPager();
        if (currentPage != null)
            currentPage.onRefresh();
    }

    /**
     * Maps currentListView to its list page and returns null for the summary page 0 or any index
     * outside 0 to 3.
     */
    protected ListViewPage getCurrentViewPager() {
        switch (currentListView) {
            case 0:
                return null;
            case 1:
                return secondPage;
            case 2:
                return thirdPage;
            case 3:
                return fourPage;
        }
        return null;
    }

    @Override
    public void fresh() {
        firstPage.onRefresh();
    }

    /**
     * 下拉调用
     *
     * @param frame
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    /**
     * Returning false means a PtrFrameLayout using this fragment as its handler never starts a
     * pull, which is why onRefreshBegin can stay empty.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
    }
}
