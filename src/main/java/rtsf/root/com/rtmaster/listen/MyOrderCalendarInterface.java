package rtsf.root.com.rtmaster.listen;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Date filter of the order lists. type 0 is the start date, 1 the end date.
 */
public interface MyOrderCalendarInterface {
    void openCalendar(MaterialCalendarView startView, MaterialCalendarView endView);

    /**
     * Called once per picked date; type says which end of the range it sets.
     */
    void onChangeDate(String date, int type);

    void refreshData();

    void clearCalendar();
}
