/*
 * Shows two swipeable order lists in a ViewPager under two tab labels, and getPageType() decides
 * which list kinds appear on each page. The tab labels and the pager stay in step through tag, and
 * onPageSelected restyles the labels. setPrimaryItem records the visible position in
 * currentListView, and getCurrentViewPager uses it to send calendar filter changes and refreshes
 * to the visible list only. The calendar flow is: openCalendar preloads the pickers, onChangeDate
 * stores a bound, and refreshData reloads. clearCalendar and a 101 activity result reset or reload
 * both lists.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import rtsf.root.com.rtmaster.listen.XListViewFresh;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * 维修订单列表
 */
public class UpdateInfoListFragment extends OrderListParent implements MyOrderCalendarInterface, XListViewFresh
{
    /**
     * Both pages are built in initPage, and the result, resume, calendar and refresh callbacks
     * dereference them, so those callbacks rely on initPage having run first.
     */
    private ListViewPage firstPage;
    private ListViewPage secondPage;
    /**
     * Remembers the page view that last got the highlighted background, so the next setPrimaryItem
     * can switch it back to the plain background.
     */
    private View currentPage=null;//当前页卡
    private String orderMethod="desc";//排序方法
    /**
     * initPage reads indexes 0 and 1, so a list passed to setTitles needs at least two entries.
     */
    private ArrayList<String> titles=new ArrayList<>();
    /**
     * Holds pager position 0 or 1 and selects firstPage or secondPage in getCurrentViewPager.
     */
    private int currentListView =0;//当前分页
    /**
     * Holds the id of the selected tab label and starts on the first label; click handlers compare
     * against it to ignore taps on the label that is already selected.
     */
    private int tag=R.id.rotai_111;

    public UpdateInfoListFragment()
    {
        super(R.layout.item_view_pager);
    }

    public void setTitles(ArrayList<String> titles)
    {
        this.titles = titles;
    }

    public void setOrderMethod(String orderMethod)
    {
        this.orderMethod = orderMethod;
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState)
    {
        // The defaults are added only when nothing was supplied, and a list that already has
        // entries is not added to again when the view is rebuilt.
        if( titles.isEmpty())
        {
            titles.add("待维修");
            titles.add("维修中");
        }
        final ViewPager itemViewPager=(ViewPager)view.findViewById(R.id.item_pager);
        final ArrayList<View> pages=new ArrayList<>();

        // Builds exactly two pages, each with its own list and pull-to-refresh frame. With page
        // type 0, page 0 uses UpdateDetailFragment (kind 1) and page 1 uses
        // UpdateDetailCheckFragment (kind 2). With any other type, page 0 uses
        // UpdateDetailCheckFragment (kind 2) and page 1 uses MyOrderUpdateFragment (kind 3).
        for(int i=0;i<2;i++)
        {
            View pageFirst= LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content,null);
            XListView listView=(XListView)pageFirst.findViewById(R.id.item_listview);
            PtrClassicFrameLayout frameLayout=(PtrClassicFrameLayout)pageFirst.findViewById(R.id.ultra_ptr_frame);

            switch(i)
            {
                case 0:
                    if(getPageType() == 0)
                    {
                        firstPage = createTab(listView, frameLayout, UpdateDetailFragment.class, 1, R.layout.item_content);
                    }
                    else
                        firstPage = createTab(listView, frameLayout, UpdateDetailCheckFragment.class, 2, R.layout.installing);
                    break;
                case 1:
                    if(getPageType() == 0)
                    {
                        secondPage =createTab(listView,frameLayout,UpdateDetailCheckFragment.class,2,R.layout.installing);
                    }
                    else
                        secondPage =createTab(listView,frameLayout,MyOrderUpdateFragment.class,3,R.layout.installe_finish);

                    break;
            }
            pages.add(pageFirst);
        }

        BasePageAdapter pagerAdapter=new BasePageAdapter(pages,null)
        {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object)
            {
                // ViewPager calls this for the page being shown. It resets the previous page's
                // background, highlights the new one and stores its position so that later
                // refreshes target it.
                if(currentPage!=null)
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                View temp=(View)object;
                temp.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage=temp;
                currentListView = position;
            }
        };

        itemViewPager.setAdapter(pagerAdapter);
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        final TextView textView1=(TextView)view.findViewById(R.id.rotai_111);
        final TextView textView2=(TextView)view.findViewById(R.id.rotai_222);

        // The first label starts styled as selected to match tag's initial value; the second keeps
        // its layout styling until onPageSelected runs.
        textView1.setBackgroundResource(R.drawable.home_text_shape_is);
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setText(titles.get(0));
        textView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the selected label returns early. Otherwise tag is updated before
                // switching pages, and onPageSelected sets it again once the page changes.
                if(v.getId()==tag)return;
                tag =v.getId();
                itemViewPager.setCurrentItem(0);
            }
        });

        textView2.setText(titles.get(1));
        textView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(v.getId()==tag) return;
                tag =v.getId();
                itemViewPager.setCurrentItem(1);
            }
        });

        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Any position other than 0 is treated as the second tab, which is correct while
                // there are exactly two pages.
                if(position==0)
                {
                    textView1.setBackgroundResource(R.drawable.home_text_shape_is);
                    textView2.setBackgroundResource(R.drawable.home_text_shape_un);
                    textView1.setTextColor(getResources().getColor(R.color.white));
                    textView2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    tag =R.id.rotai_111;
                }
                else
                {
                    textView1.setBackgroundResource(R.drawable.home_text_shape_un);
                    textView2.setBackgroundResource(R.drawable.home_text_shape_is);
                    textView1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                    textView2.setTextColor(getResources().getColor(R.color.white));
                    tag =R.id.rotai_222;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the extra value 101 reloads both lists; null data or a missing extra (which
        // defaults to 0) is ignored. UpdateMoneyFragment sends this value back when its flow
        // completes.
        if(data!=null&&data.getIntExtra("result",0)==101)
        {
            secondPage.onRefresh();
            firstPage.onRefresh();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads only the visible list; the other list keeps its data until it is
        // shown or refreshed.
        getCurrentViewPager().onRefresh();
    }

    /**
     * 打开日历控件时设置默认时间
     */
    @Override
    public void openCalendar(MaterialCalendarView earliest,MaterialCalendarView latest)
    {
        // Stored bounds are yyyy-MM-dd strings. Both parses share one try, so a bad start string
        // also stops the end date from being applied.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        try {
            String startTime= getCurrentViewPager().getStartTime();

            if (startTime !=null)
                if(earliest !=null)
                    earliest.setSelectedDate(simpleDateFormat.parse(startTime));
            String endTime= getCurrentViewPager().getEndTime();

            if (endTime !=null)
                if(latest !=null)
                    latest.setSelectedDate(simpleDateFormat.parse(endTime));

        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 日期变换后执行
     */
    @Override
    public void onChangeDate(String date,int type)
    {
        //处理开始时间
        ListViewPage currentViewPager = getCurrentViewPager();

        // Type 0 sets the start bound and type 1 sets the end bound, and other values are ignored.
        // Nothing reloads here, so refreshData must follow for the new range to take effect.
        if(type==0)
            currentViewPager.setStartTime(date);
        //处理结束时间
        if(type==1)
            currentViewPager.setEndTime(date);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData()
    {
        getCurrentViewPager().onRefresh();
    }

    /**
     * 清除数据
     */
    @Override
    public void clearCalendar()
    {
        // Clears the range on both pages, not just the visible one, and reloads each one, so the
        // two lists stay unfiltered together.
        firstPage.setStartTime(null);
        firstPage.setEndTime(null);
        firstPage.onRefresh();
        secondPage.setStartTime(null);
        secondPage.setEndTime(null);
        secondPage.onRefresh();
    }


    /**
     * Returns null only for a position outside 0..1, which two pages cannot produce.
     */
    protected ListViewPage getCurrentViewPager()
    {
        switch (currentListView)
        {
            case 0:
                return firstPage;
            case 1:
                return secondPage;
        }
        return null;
    }

    @Override
    public void fresh()
    {
        // Reloads only the second page, leaving the first list as it is.
        secondPage.onRefresh();
    }
}
