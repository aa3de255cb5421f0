/*
 * Hosts three child list fragments behind three tab buttons and switches between them by hiding
 * the shown child and then showing the chosen one or creating it on first use. The id of the
 * pressed button is kept in currentFragment and drives getCurrentFragment, which every hide,
 * result forward and calendar callback goes through. A popup menu opens a second popup holding a
 * two-page calendar for picking a start and end date. Each picked date is formatted and passed to
 * the shown child through MyOrderCalendarInterface, and closing the calendar popup calls
 * refreshData on that child.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Date;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.listen.HomeButtonListen;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;

/**
 * Also serves as the tab click listener and as the date listener for both calendars built in
 * onlicktime.
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener, OnDateSelectedListener {

    private BaseFragment installInfo;
    private BaseFragment updateInfo;
    private BaseFragment backInfo;
    /**
     * Holds a button id, not a fragment; getCurrentFragment maps it to the child, so it must be
     * one of the three tab ids.
     */
    private int currentFragment = R.id.btn_install_info;
    private View currentView;
    /**
     * Id of the tab label currently drawn as selected, so onClick can reset its style when another
     * label is pressed.
     */
    private int nomTextview = R.id.btn_install_info;
    /**
     * Passed to each child by createFragment; nothing in this class changes it from 1.
     */
    private int pageType = 1;
    /**
     * Content view of the calendar popup, set in onlicktime and read by onDateSelected to update
     * the title labels, so date selection needs that popup to have been opened.
     */
    private View dialog;
    private String orderMethod = "desc";
    private ViewPager viewPager;
    public HomeButtonListen homeButtonListen;
    /**
     * Index matches the tag set on each calendar: 0 for the start date page, 1 for the end date
     * page.
     */
    private MaterialCalendarView[] calendarViews = new MaterialCalendarView[2];

    /**
     * One shared list handed to every child, filled once in initPage with the two status titles.
     */
    ArrayList<String> titles = new ArrayList<>();

    public MyOrderFragment() {
        super(R.layout.myorder);
    }

    @Override
    protected void initPage(View mainView, Bundle savedInstanceState) {
        // Kept so onClick and onlicktime can look up views in this layout later.
        currentView = mainView;
        //加载install
        InstallInfoListFragment install = new InstallInfoListFragment();
        install.setPageType(1);
        titles.add("进行中");
        titles.add("已完成");
        install.setTitles(titles);
        install.setOrderMethod(orderMethod);
        installInfo = install;
        // The install child is the only one created up front, matching the starting value of
        // currentFragment.
        createFragment(install, R.id.btn_install_info);
        View btn_mystore = mainView.findViewById(R.id.btn_install_info);
        View btn_myworker = mainView.findViewById(R.id.btn_update_info);
        View btn_information = mainView.findViewById(R.id.btn_back_info);
        LinearLayout obj_info = (LinearLayout) mainView.findViewById(R.id.home_message);
        // Switches children the same way onClick does, but leaves the tab label styles and
        // nomTextview untouched; it is handed out through getHomeButtonListen.
        homeButtonListen = new HomeButtonListen() {
            @Override
            public void setButtonCode(View v) {
                // Pressing the tab that is already shown does nothing, so the same child is never
                // hidden and then shown again.
                if (v.getId() == currentFragment) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.btn_install_info:
                        // Must run before currentFragment changes, since hideFragment hides
                        // whatever getCurrentFragment returns for the old id.
                        hideFragment();
                        showFragment(installInfo);
                        break;
                    case R.id.btn_update_info:
                        hideFragment();
                        if (updateInfo == null) {
                            UpdateInfoListFragment update = new UpdateInfoListFragment();
                            update.setTitles(titles);
                            updateInfo = update;
                            // createFragment puts the new child into its own container, so it
                            // appears without a separate show.
                            createFragment(updateInfo, v.getId());

                        } else {
                            showFragment(updateInfo);
                        }
                        break;
                    case R.id.btn_back_info:
                        hideFragment();
                        if (backInfo == null) {
                            BackInfoListFragment back = new BackInfoListFragment();
                            back.setTitles(titles);
                            backInfo = back;
                            createFragment(back, v.getId());
                        } else {
                            showFragment(backInfo);
                        }
                        break;
                }
                // Updated last, after the old child was hidden, so later lookups return the new
                // child.
                currentFragment = v.getId();

            }
        };
    }

    public HomeButtonListen getHomeButtonListen() {
        return this.homeButtonListen;
    }

    /**
     * Makes the two title labels act as tabs for viewPager: the pressed one gets the highlighted
     * background and white text, the other is cleared and greyed, and the pager moves to page 0 or
     * 1. viewPager is assigned in onlicktime before this is called.
     */
    protected void initCalendarTitle(View dialog) {
        TextView title_name_1 = (TextView) dialog.findViewById(R.id.title_name_1);
        TextView title_name_2 = (TextView) dialog.findViewById(R.id.title_name_2);
        title_name_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.bg_viewpager_title));
                ((TextView) v).setTextColor(getResources().getColor(R.color.c_ffffff));
                title_name_2.setBackground(null);
                title_name_2.setTextColor(getResources().getColor(R.color.c_FFB4B4B4));
                viewPager.setCurrentItem(0);
            }
        });
        title_name_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.bg_viewpager_title));
                ((TextView) v).setTextColor(getResources().getColor(R.color.c_ffffff));
                title_name_1.setBackground(null);
                title_name_1.setTextColor(getResources().getColor(R.color.c_FFB4B4B4));
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Each tab id maps to its own container, so the three children can exist side by side and
     * later be toggled with hide and show instead of being rebuilt; an unknown code commits an
     * empty transaction.
     */
    public void createFragment(BaseFragment fragment, int code) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (code) {
            case R.id.btn_install_info:
                fragment.setPageType(this.pageType);
                fragmentTransaction.replace(R.id.install_info_fragment, fragment);
                break;
            case R.id.btn_update_info:
                fragment.setPageType(this.pageType);
                fragmentTransaction.replace(R.id.update_info_fragment, fragment);
                break;
            case R.id.btn_back_info:
                fragment.setPageType(this.pageType);
                fragmentTransaction.replace(R.id.back_info_fragment, fragment);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Hides the child for the current id, so call it before currentFragment is updated.
     */
    public void hideFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.hide(this.getCurrentFragment());
        fragmentTransaction.commit();
    }

    public void showFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == currentFragment) {
            return;
        }
        // Padding is read first because setBackground can replace it with the drawable's own
        // padding; it is put back right after.
        int t = v.getPaddingTop();
        int l = v.getPaddingLeft();
        int r = v.getPaddingRight();
        int b = v.getPaddingBottom();
        ((TextView) v).setTextColor(getResources().getColor(R.color.c_474747));
        v.setBackground(getResources().getDrawable(R.drawable.btn_shadow));
        v.setPadding(l, t, r, b);
        // The previously selected label is found through nomTextview and reset to the plain grey
        // style before nomTextview moves to the pressed one.
        TextView lastView = (TextView) currentView.findViewById(nomTextview);
        lastView.setTextColor(getResources().getColor(R.color.c_999999));
        lastView.setBackground(null);
        nomTextview = v.getId();
        switch (v.getId()) {
            case R.id.btn_install_info:
                hideFragment();
                showFragment(installInfo);
                break;
            case R.id.btn_update_info:
                hideFragment();
                if (updateInfo == null) {
                    UpdateInfoListFragment update = new UpdateInfoListFragment();
                    update.setTitles(titles);
                    updateInfo = update;
                    createFragment(updateInfo, v.getId());
                } else {
                    showFragment(updateInfo);
                }
                break;
            case R.id.btn_back_info:
                hideFragment();
                if (backInfo == null) {
                    BackInfoListFragment back = new BackInfoListFragment();
                    back.setTitles(titles);
                    backInfo = back;
                    createFragment(back, v.getId());
                } else {
                    showFragment(backInfo);
                }
                break;
        }
        currentFragment = v.getId();
    }

    @Override
    public void onDateSelected(MaterialCalendarView calendarView, CalendarDay calendarDay, boolean b) {
        // The month from CalendarDay is zero based here, hence the +1; parts are not zero padded,
        // so month index 2 with day 7 yields "year-3-7".
        int month = calendarDay.getMonth() + 1;
        String select = calendarDay.getYear() + "-" + month + "-" + calendarDay.getDay();
        // The tag set in onlicktime tells which page fired: 0 for start, 1 for end. The shown
        // child must implement MyOrderCalendarInterface for the cast below.
        Integer position = (Integer) calendarView.getTag();
        ((MyOrderCalendarInterface) getCurrentFragment()).onChangeDate(select, position);
        // Any tag other than 0 is treated as the end date and written to the second title label.
        if (position == 0) {
            TextView title_name_1 = (TextView) dialog.findViewById(R.id.title_name_1);
            title_name_1.setText("开始日期:" + select);
        } else {
            TextView title_name_2 = (TextView) dialog.findViewById(R.id.title_name_2);
            title_name_2.setText("结束日期:" + select);
        }
    }

    @Override
    public void titleRightClick(View view) {
        Log.i("adasdada", "titleRightClick: popup");
        // Builds a focusable popup menu of 370 by 240 pixels; touches outside it close it.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.myorderfragment_popupwindow, null);
        final PopupWindow pop = new PopupWindow(contentView,
                370, 240, true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window while the menu is shown; the dismiss listener sets alpha
        // back to 1.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        // Placed at the top right of the window, 160 pixels down.
        pop.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, 160);  //需要指定Gravity，默认情况是center.

        // Calls clearCalendar on the current child and closes the menu, which also restores the
        // window brightness through the dismiss listener.
        contentView.findViewById(R.id.qingchushaxuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyOrderCalendarInterface) getCurrentFragment()).clearCalendar();
                pop.dismiss();
            }
        });
        // Opens the calendar popup, then closes this menu.
        contentView.findViewById(R.id.shijianxuanzei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlicktime();
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Returns null for any id other than the three tab ids; callers cast the result to
     * MyOrderCalendarInterface, so the shown child must implement it.
     */
    protected BaseFragment getCurrentFragment() {
        switch (currentFragment) {
            case R.id.btn_install_info:
                return installInfo;
            case R.id.btn_update_info:
                return updateInfo;
            case R.id.btn_back_info:
                return backInfo;
            default:
                return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only to the child that is currently shown.
        switch (currentFragment) {
            case R.id.btn_install_info:
                installInfo.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.btn_update_info:
                updateInfo.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.btn_back_info:
                backInfo.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the calendar popup anchored to the title_menu view and fills its pager with two
     * calendar pages.
     */
    private void onlicktime() {
        View shareView = currentView.findViewById(R.id.title_menu);
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openDialogReturnWindow(activity, shareView, R.layout.myorder_calendar, Gravity.TOP);
        dialog = popupWindow.getContentView();
        // Any close of the popup, including through the confirm button below, calls refreshData on
        // the current child.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MyOrderCalendarInterface) getCurrentFragment()).refreshData();
            }
        });
        Button calendar_sure = (Button) dialog.findViewById(R.id.calendar_sure);
        calendar_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        viewPager = (ViewPager) dialog.findViewById(R.id.myorder_calendar_pager);
        // The adapter reads this list, so each Runnable below appends its page and then notifies
        // the adapter so the pager shows it.
        final ArrayList<View> contents = new ArrayList<>();
        final BasePageAdapter basePageAdapter = new BasePageAdapter(contents);
        viewPager.setAdapter(basePageAdapter);
        // Runs after viewPager is assigned, since the title label handlers use it.
        initCalendarTitle(dialog);
        // The start date calendar is added after 5 ms and the end date one after 1000 ms, so the
        // pager gains its second page later than its first.
        dialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar, null);
                calendarViews[0] = (MaterialCalendarView) view.findViewById(R.id.calendarView);
                calendarViews[0].setTag(0);
                // Dates before the moment this page is built can't be picked.
                calendarViews[0].state().edit().setMinimumDate(new Date());
                calendarViews[0].setOnDateChangedListener(MyOrderFragment.this);
                contents.add(view);
                basePageAdapter.notifyDataSetChanged();
                ((MyOrderCalendarInterface) getCurrentFragment()).openCalendar(calendarViews[0], null);
                CalendarDay selectedDate = calendarViews[0].getSelectedDate();
                if (selectedDate != null) {
                    TextView title_name_1 = (TextView) dialog.findViewById(R.id.title_name_1);
                    title_name_1.setText("开始日期:" + (selectedDate.getYear() + "-" + (selectedDate.getMonth() + 1) + "-" + selectedDate.getDay()));
                }
            }
        }, 5);
        dialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar, null);
                calendarViews[1] = (MaterialCalendarView) view.findViewById(R.id.calendarView);
                calendarViews[1].setTag(1);
                // Same lower bound as the start page.
                calendarViews[1].state().edit().setMinimumDate(new Date());
                calendarViews[1].setOnDateChangedListener(MyOrderFragment.this);
                contents.add(view);
                basePageAdapter.notifyDataSetChanged();
                ((MyOrderCalendarInterface) getCurrentFragment()).openCalendar(null, calendarViews[1]);
                CalendarDay selectedDate = calendarViews[1].getSelectedDate();
                if (selectedDate != null) {
                    TextView title_name_2 = (TextView) dialog.findViewById(R.id.title_name_2);
                    title_name_2.setText("结束日期:" + (selectedDate.getYear() + "-" + (selectedDate.getMonth() + 1) + "-" + selectedDate.getDay()));
                }
            }
        }, 1000);
    }

}
