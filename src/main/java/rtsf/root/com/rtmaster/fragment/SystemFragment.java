/*
 * A message list with two tabs, each page holding a list with pull-to-refresh, built through the
 * inherited createTab with SystemDetailFragment as the detail screen. Two text views act as tab
 * buttons and are kept in sync with the ViewPager: a click moves the pager, and onPageSelected
 * restyles both views and updates tag. setPrimaryItem records the visible page in currentListView,
 * and refreshing on resume or by request reloads only that page. The calendar interface methods do
 * nothing.
 */
package rtsf.root.com.rtmaster.fragment;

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

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class SystemFragment extends OrderListParent implements MyOrderCalendarInterface {

	private ListViewPage firstPage;
	private ListViewPage secondPage;
	/**
	 * Index of the page the adapter last made primary, 0 or 1. It decides which list RefreshDate
	 * reloads.
	 */
	private int currentListView = 0;
	/**
	 * Id of the tab view currently selected. A click on that same view is ignored.
	 */
	private int tag = R.id.rotai_111;
	/**
	 * The page with the highlighted background. The previous one is reset whenever a new page
	 * becomes primary.
	 */
	private View currentPage = null;
	private TextView allTextView;
	private TextView readTextView;
	/**
	 * The first two entries become the tab labels. A list passed to setTitles is used as-is, so an
	 * empty one gets the two defaults added into it. Any list needs at least two entries, or
	 * initPage fails at get(1).
	 */
	private ArrayList<String> titles = new ArrayList<>();


	public SystemFragment() {
		super(R.layout.item_view_system_pager);
	}

	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		if (titles.isEmpty()) {
			titles.add("全部");
			titles.add("未读");
		}
		final ViewPager itemViewPager = (ViewPager) view.findViewById(R.id.item_pager);
		ArrayList<View> pageList = new ArrayList<>();
		// Exactly two pages are built. Index 0 becomes firstPage and index 1 becomes secondPage,
		// and they differ only in the number passed to createTab.
		for (int i = 0; i < 2; i++) {
			View pageContent = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
			XListView pagUpListView = (XListView) pageContent.findViewById(R.id.item_listview);
			PtrClassicFrameLayout pag_ptr = (PtrClassicFrameLayout) pageContent.findViewById(R.id.ultra_ptr_frame);
			switch (i) {
				case 0:
					firstPage = createTab(pagUpListView, pag_ptr, SystemDetailFragment.class, 1, R.layout.fragment_system_item);
					break;
				case 1:
					secondPage = createTab(pagUpListView, pag_ptr, SystemDetailFragment.class, 2, R.layout.fragment_system_item);
					break;
			}
			pageList.add(pageContent);
		}
		BasePageAdapter basePageAdapter = new BasePageAdapter(pageList,null){
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				if (currentPage != null) {
					currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
				}
				View v = (View) object;
				v.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
				currentPage = v;
				currentListView = position;
			}
		};
		itemViewPager.setAdapter(basePageAdapter);
		// ViewPager raises a limit below 1 to 1, so the other page stays created.
		itemViewPager.setOffscreenPageLimit(0);
		itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

		allTextView = (TextView) view.findViewById(R.id.rotai_111);
		readTextView = (TextView) view.findViewById(R.id.rotai_222);
		// This styling matches the initial tag, so tab 0 looks selected before any page event.
		allTextView.setBackgroundResource(R.drawable.home_text_shape_is);
		allTextView.setTextColor(getResources().getColor(R.color.white));
		allTextView.setText(titles.get(0));
		allTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set here and set again in onPageSelected. The check prevents a
				// useless setCurrentItem when the selected tab is clicked again.
				if (v.getId() == tag) {
					return;
				}
				tag = v.getId();
				itemViewPager.setCurrentItem(0);
			}
		});

		readTextView.setText(titles.get(1));
		readTextView.setOnClickListener(new View.OnClickListener() {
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
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 selects the first view. Any other position selects the second view
				// and restyles both.
				if (position == 0) {
					allTextView.setBackgroundResource(R.drawable.home_text_shape_is);
					readTextView.setBackgroundResource(R.drawable.home_text_shape_un);
					allTextView.setTextColor(getResources().getColor(R.color.white));
					readTextView.setTextColor(getResources().getColor(R.color.c_4EB1EC));
					tag = R.id.rotai_111;
				} else {
					readTextView.setBackgroundResource(R.drawable.home_text_shape_is);
					allTextView.setBackgroundResource(R.drawable.home_text_shape_un);
					readTextView.setTextColor(getResources().getColor(R.color.white));
					allTextView.setTextColor(getResources().getColor(R.color.c_4EB1EC));
					tag = R.id.rotai_222;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The visible page reloads each time the fragment resumes.
		RefreshDate();
	}

	@Override
	public void refreshData() {
		RefreshDate();
	}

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

	public void RefreshDate() {
		ListViewPage currentViewPager = getCurrentViewPager();
		// The result is null if the pages are not built yet or if currentListView is outside 0 and
		// 1. In that case nothing is refreshed.
		if (currentViewPager != null) {
			currentViewPager.onRefresh();
		}
	}


	@Override
	public void openCalendar(MaterialCalendarView startView, MaterialCalendarView endView) {
	}

	@Override
	public void clearCalendar() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onChangeDate(String date, int type) {

	}

}
