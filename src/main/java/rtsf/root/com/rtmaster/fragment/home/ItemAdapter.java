/*
 * Adapts a list of strings to a ListView by count and position, while the row views themselves
 * come from the fragment's getView(position, viewId).
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import rtsf.root.com.rtmaster.base.BaseFragment;

public class ItemAdapter extends BaseAdapter {

    private List<String> itemList;
    private BaseFragment bf;
    private int viewId;
    private Context context;

    public ItemAdapter(Context context, List<String> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    public ItemAdapter(Context context, List<String> itemList, BaseFragment bf, int viewId) {
        this.itemList = itemList;
        this.bf = bf;
        this.context = context;
        this.viewId = viewId;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so a new row is built on every call. The rows use the fragment and
     * layout id given to the four-argument constructor.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return bf.getView(position, viewId);
    }
}
