/*
 * Shows two order lists in a ViewPager with two title tabs above it; which detail screens and row
 * layouts the pages use depends on getPageType. Each page is a ListViewPage that createTab builds
 * from a pull-to-refresh frame and a list. The adapter's setPrimaryItem records the visible page
 * index in currentListView. getCurrentViewPager reads that index, so resume, calendar filtering
 * and refresh requests act only on the visible list. Tab clicks and page swipes keep the tag field
 * in step with the selected title, and the fragment listens on the EventBus between onCreate and
 * onDestroy so notify events can reload its pages.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class InstallInfoListFragment extends OrderListParent implements MyOrderCalendarInterface {

    private ArrayList<String> titles = new ArrayList<>();
    private ListViewPage secondPage;
    private ListViewPage firstPage;
    private View view;

    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    /**
     * Replaces the default titles. It must be called before initPage, and the list needs at least
     * two entries because the two tabs read indices 0 and 1.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    private String orderMethod = "desc";

    public InstallInfoListFragment() {

        super(R.layout.item_view_pager);
    }
    /**
     * The page view currently drawn with the highlighted background, kept so the next selection
     * can reset it.
     */
    private View currentPage = null;
    /**
     * Index of the visible page, 0 or 1, written by setPrimaryItem and read by
     * getCurrentViewPager.
     */
    private int currentListView = 0;
    // id of the currently selected tab title
    private int tag = R.id.rotai_111;

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        // Default titles are only added when none were set, so titles given through setTitles are
        // kept.
        if (titles.isEmpty()) {
            titles.add("待安装");
            titles.add("安装中");
        }
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.item_pager);

        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) item.findViewById(R.id.item_listview);
            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) item.findViewById(R.id.ultra_ptr_frame);

            // With page type 0 the pages use InstallDetailFragment and then
            // InstallDetailCheckFragment. With any other type they shift one along, to
            // InstallDetailCheckFragment and then MyOrderInstallFragment, and each page has its
            // own row layout.
            switch (i) {
                case 0: {
                    if (getPageType()==0)
                    firstPage = createTab(listView, ptrFrame, InstallDetailFragment.class, 1, R.layout.item_content);
                    else
                    firstPage = createTab(listView, ptrFrame, InstallDetailCheckFragment.class, 2, R.layout.installing);
                }
                break;
                case 1:
                    if (getPageType()==0)
                    secondPage = createTab(listView, ptrFrame, InstallDetailCheckFragment.class, 2, R.layout.installing);
                    else
                    secondPage = createTab(listView, ptrFrame, MyOrderInstallFragment.class, 3, R.layout.installe_finish);

                    break;
            }

            items.add(item);
        }

        BasePageAdapter basePageAdapter = new BasePageAdapter(items, null) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {


                if (null != currentPage) {
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }
                View p = (View) object;
                p.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage = p;
                currentListView = position;
            }
        };

        viewPager.setAdapter(basePageAdapter);

        // ViewPager raises a limit below 1 to 1, so both pages stay attached.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        final TextView firstPageTitle = (TextView) view.findViewById(R.id.rotai_111);
        final TextView secondPageTitle = (TextView) view.findViewById(R.id.rotai_222);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_id);

        // The first tab starts highlighted, matching page 0 and the initial value of tag.
        firstPageTitle.setBackgroundResource(R.drawable.home_text_shape_is);
        firstPageTitle.setTextColor(getResources().getColor(R.color.white));
        firstPageTitle.setText(titles.get(0));
        firstPageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the already selected title is ignored. Otherwise the pager moves and
                // onPageSelected restyles both tabs.
                if (v.getId() == tag)
                    return;
                tag = v.getId();
                viewPager.setCurrentItem(0);
            }
        });
        secondPageTitle.setText(titles.get(1));
        secondPageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == tag)
                    return;
                tag = v.getId();
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Swipes update tag here as well, so a later click on the other title is not
                // wrongly ignored as a repeat.
                if (position == 0) {
                    firstPageTitle.setBackgroundResource(R.drawable.home_text_shape_is);
                    secondPageTitle.setBackgroundResource(R.drawable.home_text_shape_un);
                    firstPageTitle.setTextColor(getResources().getColor(R.color.white));
                    secondPageTitle.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    linearLayout.setBackgroundResource(R.drawable.choose_shape);
                    tag = R.id.rotai_111;


                } else {
                    firstPageTitle.setBackgroundResource(R.drawable.home_text_shape_un);
                    secondPageTitle.setBackgroundResource(R.drawable.home_text_shape_is);
                    firstPageTitle.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    secondPageTitle.setTextColor(getResources().getColor(R.color.white));
                    linearLayout.setBackgroundResource(R.drawable.choose_shape);


                    tag = R.id.rotai_222;


                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, or whose result extra is missing (read as 0) or not 101, change
        // nothing; 101 reloads both pages.
        if (data==null)
            return;
        int result=data.getIntExtra("result",0);
        if (result==101){
            secondPage.onRefresh();
            firstPage.onRefresh();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only the visible page. Until a page has been selected, currentListView is 0, so
        // that is the first page.
        getCurrentViewPager().onRefresh();
    }

    @Override
    public void openCalendar(MaterialCalendarView startCalendar, MaterialCalendarView endCalendar) {
        // Dates are exchanged as yyyy-MM-dd strings. A null time or null calendar leaves that
        // calendar unchanged. If the start string fails to parse, the exception skips the rest, so
        // the end calendar is not set either.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String startTime = getCurrentViewPager().getStartTime();
            if (startTime != null && startCalendar != null)
                startCalendar.setSelectedDate(format.parse(startTime));
            String endTime = getCurrentViewPager().getEndTime();
            if (endTime != null && endCalendar != null)
                endCalendar.setSelectedDate(format.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChangeDate(String date, int position) {
        // Position 0 sets the start of the range and position 1 the end; any other position is
        // ignored. The list is not reloaded here, so refreshData has to follow for the new range
        // to take effect.
        ListViewPage listViewPage = getCurrentViewPager();
        if (position == 0)
            listViewPage.setStartTime(date);
        if (position == 1)
            listViewPage.setEndTime(date);


    }

    @Override
    public void refreshData() {
        ListViewPage listViewPage = getCurrentViewPager();
        listViewPage.onRefresh();
    }

    /**
     * Clears the range on both pages, not just the visible one, and reloads each.
     */
    @Override
    public void clearCalendar() {

        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();
        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }

    /**
     * Returns null for an index other than 0 or 1, and also before initPage has created the pages.
     */
    protected ListViewPage getCurrentViewPager() {
        ListViewPage listViewPage = null;
        switch (currentListView) {
            case 0:
                listViewPage = firstPage;
                break;
            case 1:
                listViewPage = secondPage;
                break;
        }
        return listViewPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregister in onDestroy, so events stop arriving once
        // the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Before initPage has built the pages there is nothing to refresh; they load when built.
        if (event.isNeedRefresh() && getCurrentViewPager() != null){
            refreshData();
        }
        // Independently of isNeedRefresh, a refreshPage of 2 reloads the second page. When both
        // conditions hold and the second page is visible, it is reloaded twice.
        if (secondPage!=null&&event.getRefreshPage()==2){
            Log.d("刷新页面","secondPage");
            secondPage.onRefresh();
        }
    }
}
