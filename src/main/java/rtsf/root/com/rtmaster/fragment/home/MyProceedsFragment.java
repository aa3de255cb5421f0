/*
 * Shows income history in three ViewPager pages, each a ListViewPage list fetched from
 * /mobile/incomeHistory/lists with the values 1, 2 and 3 and "desc", whose rows getView builds.
 * Three title buttons and the pager stay in step through selectedId: a tap restyles the titles and
 * moves the pager, and a swipe restyles them in onPageSelected. initPage must store currentView
 * before either handler runs, because both look up the titles in it.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.util.ListViewPage;

/**
 * Serves as the click listener for the three title buttons wired in bindTitle.
 */
public class MyProceedsFragment extends OrderListParent implements View.OnClickListener {

    private ViewPager itemViewPager;


    public MyProceedsFragment(){
        super(R.layout.myproceeds);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // Kept so later lookups of titles by selectedId search this fragment's layout.
        currentView = view;
        bindTitle(view);
        // 初始化viewpager
        itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
        ArrayList<View> viewlist = new ArrayList<View>();

        // Three pages in title order: btn_install_info, btn_update_info, then btn_back_info.
        for (int i = 0; i < 3; i++) {
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listview = (XListView) view1.findViewById(R.id.item_listview);

            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view1.findViewById(R.id.ultra_ptr_frame);
            // The page objects are not kept in fields; page i is passed i + 1, so pages 0, 1 and 2
            // send 1, 2 and 3.
            ListViewPage secondPage =new ListViewPage(this.activity, listview, ptrFrame,this,R.layout.proceeds_list);
            secondPage.setPostUrl("/mobile/incomeHistory/lists", i + 1, "desc");
            viewlist.add(view1);
        }
        // The page being shown gets bg_view_page, and the page shown before it returns to
        // bg_view_page_false.
        BasePageAdapter basePageAdapter =new BasePageAdapter(viewlist,null) {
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
        itemViewPager.setAdapter(basePageAdapter);
        itemViewPager.setOffscreenPageLimit(0);
        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TextView lastView = null;
                TextView textView;
                switch (position) {
                    case 0:
                        lastView = (TextView) currentView.findViewById(selectedId);
                        lastView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
                        lastView.setBackground(null);
                        selectedId = R.id.btn_install_info;
                        textView = (TextView) currentView.findViewById(R.id.btn_install_info);
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        textView.setTextColor(getResources().getColor(R.color.c_ffffff));
                        break;
                    case 1:
                        lastView = (TextView) currentView.findViewById(selectedId);
                        lastView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
                        lastView.setBackground(null);
                        selectedId = R.id.btn_update_info;
                        textView = (TextView) currentView.findViewById(R.id.btn_update_info);
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        textView.setTextColor(getResources().getColor(R.color.c_ffffff));
                        break;
                    case 2:
                        lastView = (TextView) currentView.findViewById(selectedId);
                        lastView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
                        lastView.setBackground(null);
                        selectedId = R.id.btn_back_info;
                        textView = (TextView) currentView.findViewById(R.id.btn_back_info);
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        textView.setTextColor(getResources().getColor(R.color.c_ffffff));
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }
    private View currentView;
    /**
     * Id of the highlighted title, starting at btn_install_info to match page 0.
     */
    private int selectedId =R.id.btn_install_info;

    private View currentPage = null;

    protected void bindTitle(View view) {
        view.findViewById(R.id.btn_install_info).setOnClickListener(this);
        view.findViewById(R.id.btn_update_info).setOnClickListener(this);
        view.findViewById(R.id.btn_back_info).setOnClickListener(this);
    }

    /**
     * Builds each row anew from the given layout and the item's income, title, create_time and
     * mobile. A missing key stops filling at that field, and the fields after it keep the layout's
     * text.
     */
    @Override
    public View getView(int position, JSONObject item,int layout) {
        View view = LayoutInflater.from(getActivity()).inflate(layout, null);
        try {
            TextView income = (TextView) view.findViewById(R.id.income);
            income.setText(item.getString("income"));
            TextView income_title = (TextView) view.findViewById(R.id.income_title);
            income_title.setText(item.getString("title"));
            TextView create_time = (TextView) view.findViewById(R.id.create_time);
            create_time.setText(item.getString("create_time"));
            TextView mobile = (TextView) view.findViewById(R.id.mobile);
            mobile.setText(item.getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Greys the old title, highlights the tapped one and stores its id before moving the pager, so
     * the onPageSelected call that follows already finds the new id in selectedId.
     */
    @Override
    public void onClick(View v) {
        TextView selectedView = (TextView) currentView.findViewById(selectedId);
        selectedView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
        selectedView.setBackground(null);
        TextView tv_s = (TextView) v;
        tv_s.setBackground(getResources().getDrawable(R.drawable.bg_title));
        tv_s.setTextColor(getResources().getColor(R.color.c_ffffff));
        selectedId = v.getId();
        switch (v.getId()) {
            case R.id.btn_install_info:
                itemViewPager.setCurrentItem(0);
                break;
            case R.id.btn_update_info:
                itemViewPager.setCurrentItem(1);
                break;
            case R.id.btn_back_info:
                itemViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

}
