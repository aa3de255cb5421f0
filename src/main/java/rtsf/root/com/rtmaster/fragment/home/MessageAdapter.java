/*
 * Shows a JSONArray of message objects as list rows, each with the message's content and
 * create_time. The adapter reads the array directly at every call, and row ids are just positions.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;

public class MessageAdapter extends BaseAdapter {
    private  JSONArray itemList;
    private Context context;
    /**
     * The array is replaced without any refresh, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setItemList(JSONArray itemList) {
        this.itemList = itemList;
    }

    public MessageAdapter(Context context,JSONArray itemList) {
        // The array is stored by reference, so entries the caller adds to that same array appear
        // after the next notifyDataSetChanged.
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return itemList.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.message_list, null);
        TextView message_content = (TextView) v.findViewById(R.id.message_content);
        TextView message_time = (TextView) v.findViewById(R.id.message_time);
        try {
            // If "content" is missing, getString throws before the time is set, so the row keeps
            // the layout's default text for both fields.
            JSONObject itemObj = itemList.getJSONObject(position);
            message_content.setText(itemObj.getString("content"));
            message_time.setText(itemObj.getString("create_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }


    }
