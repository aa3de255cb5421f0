/*
 * Hosts two swipeable return-goods order lists in a ViewPager, with two title buttons kept in step
 * with the visible page. getPageType() decides which detail screens the tabs open. Type 0 gives
 * BackDetailFragment and BackDetailCheckFragment; any other type gives BackDetailCheckFragment and
 * MyOrderBackFragment. The adapter's setPrimaryItem records the shown position in currentListView,
 * and getCurrentViewPager uses it so refreshes and date-filter changes act on the visible tab.
 * Both tabs refresh when a returned intent carries result 101 or when the date filter is cleared.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class BackInfoListFragment extends OrderListParent implements MyOrderCalendarInterface {


    //当前选项卡对应视图
    private View currentPage = null;
    private ListViewPage firstPage;
    private ListViewPage secondPage;
    private String orderMethod = "desc";
    /**
     * Read once in initPage, so it must be set before then. It needs at least two entries, because
     * indices 0 and 1 are used; an empty list gets the two default titles.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Position of the page the adapter last made primary; 0 and 1 are the only positions, as
     * exactly two pages are built.
     */
    private int currentListView = 0;
    /**
     * Id of the title button whose page is shown; taps on that same button are ignored, and
     * onPageSelected updates it when the user swipes.
     */
    private int tag = R.id.rotai_111;

    public BackInfoListFragment() {
        super(R.layout.item_view_pager);
    }

    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        Log.i("backinfolist", "initPage: 111");
        //初始化页面对应标题
        if (titles.isEmpty()) {
            titles.add("待退货");
            titles.add("退货中");
        }
        final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        ArrayList<View> vList = new ArrayList<View>();
        // Builds exactly two pages, each inflated with its own list and pull-to-refresh frame,
        // then wrapped by createTab from OrderListParent.
        for (int i = 0; i < 2; i++) {
            View vPager = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) vPager.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrClassicFrameLayout = (PtrClassicFrameLayout) vPager.findViewById(R.id.ultra_ptr_frame);
            if (i == 0) {
                if (getPageType() == 0) {
                    firstPage = createTab(listView, ptrClassicFrameLayout, BackDetailFragment.class, 1, R.layout.item_content);
                } else {
                    firstPage = createTab(listView, ptrClassicFrameLayout, BackDetailCheckFragment.class, 2, R.layout.installing);
                }
            } else if (i == 1) {
                if (getPageType() == 0) {
                    secondPage = createTab(listView, ptrClassicFrameLayout, BackDetailCheckFragment.class, 2, R.layout.installing);
                } else {
                    secondPage = createTab(listView, ptrClassicFrameLayout, MyOrderBackFragment.class, 3, R.layout.installe_finish);
                    Log.i("kajgduaidal", "initPage: 1111111");
                }
            }
            vList.add(vPager);
        }

        itemViewPager.setAdapter(new BasePageAdapter(vList, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Resets the old page's background before highlighting the new one, so only the
                // shown page keeps the active background.
                if (currentPage != null) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }

                View view = (View) object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));

                currentPage = view;
                currentListView = position;

            }
        });

        // ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept alive.
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        final TextView txtInstall = (TextView) view.findViewById(R.id.rotai_111);
        final TextView txtInstalled = (TextView) view.findViewById(R.id.rotai_222);
        txtInstall.setBackgroundResource(R.drawable.home_text_shape_is);
        txtInstall.setTextColor(getResources().getColor(R.color.white));
        txtInstall.setText(titles.get(0));

        txtInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when this button's page is already shown, so no redundant page
                // switch is requested.
                if (v.getId() == tag) {
                    return;
                }
                tag = v.getId();
                itemViewPager.setCurrentItem(0);
            }
        });

        txtInstalled.setText(titles.get(1));
        txtInstalled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == tag) {
                    return;
                }
                tag = v.getId();

                itemViewPager.setCurrentItem(1);
            }
        });

        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and button taps both land here, so button colours and tag stay in sync
                // however the page changed.
                if (position == 0) {
                    txtInstall.setBackgroundResource(R.drawable.home_text_shape_is);
                    txtInstalled.setBackgroundResource(R.drawable.home_text_shape_un);
                    txtInstall.setTextColor(getResources().getColor(R.color.white));
                    txtInstalled.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    tag = R.id.rotai_111;

                } else {
                    txtInstalled.setBackgroundResource(R.drawable.home_text_shape_is);
                    txtInstall.setBackgroundResource(R.drawable.home_text_shape_un);
                    txtInstall.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    txtInstalled.setTextColor(getResources().getColor(R.color.white));
                    tag = R.id.rotai_222;

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the visible tab each time the fragment resumes, including on return from
        // a detail screen.
        RefreshDate();
        Log.i("backinfolist", "onResume: ");
    }

    //onActivityResult方法  获取下个页面关闭后回传值后的处理方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("backinfolist", "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only result 101 in the returned intent refreshes both
        // tabs.
        if (data != null) {
            int a = data.getIntExtra("result", 0);
            if (a == 101) {
                secondPage.onRefresh();
                firstPage.onRefresh();
            }
        }
    }

    @Override
    public void openCalendar(MaterialCalendarView start, MaterialCalendarView end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Log.i("backinfolist", "openCalendar: ");
        // Pre-selects the visible tab's stored dates in yyyy-MM-dd form. If the start date fails
        // to parse, the end date is not set either.
        try {
            String startDate = getCurrentViewPager().getStartTime();
            if (startDate != null && start != null) {
                start.setSelectedDate(format.parse(startDate));
            }
            String endDate = getCurrentViewPager().getEndTime();
            if (endDate != null && end != null) {
                end.setSelectedDate(format.parse(endDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeDate(String yyyyMMdd, int index) {
        Log.i("backinfolist", "onChangeDate: ");
        ListViewPage lvPage = getCurrentViewPager();
        // Index 0 sets the start date and 1 the end date; any other index changes nothing.
        // Reloading is left to refreshData.
        if (index == 0) {
            lvPage.setStartTime(yyyyMMdd);
        }
        if (index == 1) {
            lvPage.setEndTime(yyyyMMdd);
        }
    }

    @Override
    public void refreshData() {
        Log.i("backinfolist", "refreshData: ");
        RefreshDate();
    }

    @Override
    public void clearCalendar() {
        Log.i("backinfolist", "clearCalendar: ");
        // Clears the range on both tabs, not just the visible one, and reloads both.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();

        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }

    protected ListViewPage getCurrentViewPager() {
        // Maps the position recorded by setPrimaryItem to its list; any other position yields
        // null.
        switch (currentListView) {
            case 0:
                return firstPage;
            case 1:
                return secondPage;
        }
        return null;
    }

    public void RefreshDate() {
        getCurrentViewPager().onRefresh();
    }
}
