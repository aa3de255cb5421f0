/*
 * A popup list built from the given integers that drops down below an anchor view. Tapping a row
 * marks it as the list's checked item and passes its number as text, plus its position, to the
 * listener if one was set; the window is not closed by the tap. Callers set the listener and then
 * call showPopupWindow.
 */
package rtsf.root.com.rtmaster.updateapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import rtsf.root.com.rtmaster.R;

/**
 * Drop-down list of choices (the floor numbers) shown under a field; a tap reports the chosen
 * text and position and marks the row as chosen.
 */
public class ChoosePopWindow extends PopupWindow {

    /**
     * Callback for a tapped row: text is String.valueOf of the item and position is its index in
     * items.
     */
    public interface OnPopwindowChooseListener {
        void onPopClickListener(String text, int position);
    }

    private OnPopwindowChooseListener onPopwindowChooseListener;

    /**
     * colorRes is the background colour of the list, width its width in pixels.
     */
    public ChoosePopWindow(Context context, final List<Integer> items, int colorRes, int width) {
        super(context);
        final ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.choose_pop_window, null);
        // The activated row layout lets a checked row show as highlighted.
        listView.setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.simple_list_item_activated_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Each row, new or recycled, is forced to dark grey text.
                view.setTextColor(Color.parseColor("#333333"));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView.setItemChecked(position, true);
                if (onPopwindowChooseListener != null) {
                    // For items [1, 2, 3], a tap on the second row reports ("2", 1).
                    onPopwindowChooseListener.onPopClickListener(String.valueOf(items.get(position)), position);
                }
            }
        });
        setContentView(listView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(colorRes)));
        // Focusable plus outside-touchable, with a background set, lets a tap outside or the back
        // key close the window.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnPopwindowChooseListener(OnPopwindowChooseListener listener) {
        this.onPopwindowChooseListener = listener;
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
