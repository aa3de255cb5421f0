/*
 * Backs a ListView with a JSONArray and hands each element, as a JSONObject, to the owning
 * fragment to build its row. The fragment's type decides which getView overload is called and
 * which int flag it receives. One fragment method can therefore tell the callers apart.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.SystemFragment;

public class ItemContentAdapter extends BaseAdapter {
    private JSONArray items;
    private JSONObject jsonObject;
    private BaseFragment bf;
    private int viewId;

    /**
     * Only swaps the array; the list shows the new rows once notifyDataSetChanged is called on
     * this adapter.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setItem(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    private Context context;
    private int status;

    public ItemContentAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;
    }

    public ItemContentAdapter(Context context, JSONArray items, BaseFragment bf, int viewId) {
        this.items = items;
        this.bf = bf;
        this.context = context;
        this.viewId = viewId;
    }

    public ItemContentAdapter(Context context, JSONArray items, BaseFragment bf, int viewId,int status) {
        this.items = items;
        this.bf = bf;
        this.context = context;
        this.viewId = viewId;
        this.status = status;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // An index outside the array makes get throw, so null is returned after the stack trace is
        // printed.
        Object item = null;
        try {
            item = items.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
        BaseFragment bf=this.bf;
        // The checks run in this order: InstallInfoListFragment gets 0, UpdateInfoListFragment 1,
        // BackInfoListFragment 2, MyOrderInfoListFragment 99 and SystemFragment 100. Any other
        // fragment gets the three-argument getView without a flag.
        if (bf instanceof  InstallInfoListFragment)
                view = this.bf.getView(position,items.getJSONObject(position),viewId,0);
        else
        if (bf instanceof UpdateInfoListFragment)
            view = this.bf.getView(position,items.getJSONObject(position),viewId,1);
        else if(bf instanceof BackInfoListFragment)
            view = this.bf.getView(position,items.getJSONObject(position),viewId,2);
        else if(bf instanceof  MyOrderInfoListFragment)
                view = this.bf.getView(position,items.getJSONObject(position),viewId,99);
        else if(bf instanceof SystemFragment)
            view = this.bf.getView(position,items.getJSONObject(position),viewId,100);
        else
            view = this.bf.getView(position, items.getJSONObject(position), viewId);

        } catch (JSONException e) {
            // If the element is not a JSON object, the exception leaves the row view null.
            e.printStackTrace();
        }

        return view;
    }


}
