/*
 * Shows a three-column grid of categories fetched from "api/faq/cate", with a search box that
 * filters them by name as the user types. The full list lives in arrayList, which the adapter
 * starts with and the request fills in. A search builds a new filtered list and swaps it into the
 * adapter. Tapping a cell opens InformationSearchFragment with that category's id and name. The
 * network load is posted to run 50 ms after the page is set up.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.InforMationEditText;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;

/**
 * 技能知波会
 */
public class InformationFragment extends BaseFragment {
    recyclerView_adpter adpter;
    View v;
    InforMationEditText editText;
    RecyclerView recyclerView;
    /**
     * Full category list from the server. The adapter shares this same list object until a search
     * swaps in a filtered copy, and getItemCount reports 0 while this list is empty.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<>();
    String TAG="InforMationFragment";

    public InformationFragment() {
        super(R.layout.fragment_information_list);
    }

    @Override
    protected void initPage(View v, Bundle savedInstanceState) {
        this.v = v;
        editText = (InforMationEditText) v.findViewById(R.id.Relayout_information_editText);
        recyclerView = (RecyclerView) v.findViewById(R.id.RecyclerView_infor_id);
        adpter = new recyclerView_adpter(arrayList);
        // GridLayoutManager with span 3 and vertical orientation, giving three cells per row that
        // scroll downward.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adpter);
        /**
         * 设置搜索input编辑控件监听
         */
        editText.setDrawableRightListener(new InforMationEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                /**
                 * 方法体内添加业务逻辑处理，此处省略
                 * */
                Toast.makeText(getActivity(), "右边", Toast.LENGTH_SHORT).show();
            }
        });
        /**
         * 搜索input编辑控件值改变
         * */
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Nothing is filtered until the categories have loaded.
                    if (arrayList.size() <= 0) return;
                    ArrayList<JSONObject> searchJSON = new ArrayList<JSONObject>();
                    String sear = String.valueOf(s);
                    // An empty query first restores the full list, but the loop below still runs.
                    // Every name contains the empty string, so searchJSON ends up holding all
                    // entries and replaces it anyway.
                    if (sear.length() == 0) {
                        adpter.setArrayList(arrayList);
                    }
                    // Plain case-sensitive substring test: query "ab" keeps "xabc" but not "AB".
                    // An entry without "name" throws, the empty catch swallows it, and the adapter
                    // keeps whatever list it had before this loop.
                    for (JSONObject jsonObject : arrayList) {
                        if (jsonObject.getString("name").contains(sear)) {
                            searchJSON.add(jsonObject);
                        }
                    }
                    adpter.setArrayList(searchJSON);
                    adpter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });
        // Runs on the view's message queue 50 ms later rather than inside initPage itself.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                initwork();
            }
        }, 50);

    }

    /**
     * Builds a signature from appid and key with ListViewPage.sign, then posts appid and that
     * signature, without the key. Each entry of the response's "data" array is appended to
     * arrayList.
     */
    private void initwork() {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("appid", ListViewPage.Appid);
        getMap.put("appid", ListViewPage.Appid);
        getMap.put("key", ListViewPage.Appkey);
        String sign = ListViewPage.sign(getMap);

        HashMap<String, String> paramsPost = new HashMap<>();
        paramsPost.put("appid", ListViewPage.Appid);
        paramsPost.put("signs", sign);
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, v);
        HttpPostClient post = new HttpPostClient(getActivity(), "api/faq/cate", 100, new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    // The overlay is closed before parsing, so it closes on both success and
                    // failure.
                    if (popupWindow != null) popupWindow.dismiss();
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    // Entries are appended to the existing list and then given to the adapter. An
                    // empty "data" array and an unparsable or fieldless body both end in the same
                    // no-data toast.
                    if (jsonArray.length()>0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            arrayList.add(object);
                        }
                        adpter.setArrayList(arrayList);
                        adpter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        post.execute(paramsPost);
    }

    /**
     * Cells are drawn from jsonObjects, which starts as the fragment's arrayList and is replaced
     * through setArrayList. Item count comes from jsonObjects but is forced to zero while the
     * fragment's full list is empty.
     */
    class recyclerView_adpter extends RecyclerView.Adapter<recyclerView_adpter.Hodler> {
        private LayoutInflater layoutInflater;
        private ArrayList<JSONObject> jsonObjects = new ArrayList<>();

        public recyclerView_adpter(ArrayList<JSONObject> jsonObjects) {
            this.jsonObjects = jsonObjects;
            layoutInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Swaps the backing list and refreshes first, then logs each name. An entry without "name"
         * throws JSONException only after the refresh has already happened.
         */
        public void setArrayList(ArrayList<JSONObject> jsonObjects) throws JSONException {
            this.jsonObjects = jsonObjects;
            this.notifyDataSetChanged();
            for (JSONObject jsonObject : jsonObjects){
                Log.i(TAG, "setArrayList_111: "+jsonObject.getString("name"));
            }

        }

        /**
         * Logs every name in the full list, not the shown one, each time a cell view is inflated.
         */
        @Override
        public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {

            for (JSONObject jsonObject : arrayList){
                try {
                    Log.i(TAG, "onCreateViewHolder: "+jsonObject.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new Hodler(layoutInflater.inflate(R.layout.information_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Hodler holder, final int position) {
            try {
                holder.textView.setText(jsonObjects.get(position).getString("name"));
                Log.i(TAG, "onBindViewHolder: "+jsonObjects.get(position).getString("name"));
                x.image().bind(holder.imageView, jsonObjects.get(position).getString("img"));
                /**
                 * 绑定跳转事件
                 */
                MenuClick click = new MenuClick(InformationFragment.this.getActivity(), InformationSearchFragment.class, new MenuClickListener() {
                    @Override
                    public void before(MenuClick click) {
                       // before adds the entry's id as "cate_id" and its name as extras, then
                       // calls go. A missing field is printed and nothing opens.
                       try{
                            click.addIntent("cate_id", jsonObjects.get(position).getString("id"));
                            click.addIntent("name", jsonObjects.get(position).getString("name"));
                            click.go();
                       }catch (JSONException e){
                           e.printStackTrace();
                       }
                    }
                    @Override
                    public void callBack() {
                    }
                });
                holder.relativeLayout.setOnClickListener(click);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // An empty full list hides every row, even if jsonObjects holds entries.
            if(arrayList.size()<=0)return 0;
            return jsonObjects.size();
        }

        /**
         * Looks up the cell's image, label and clickable container once per inflated view, so
         * binding does not repeat findViewById.
         */
        class Hodler extends RecyclerView.ViewHolder {
            public Hodler(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imagview_id);
                this.textView = (TextView) view.findViewById(R.id.textview_id);
                this.relativeLayout = (RelativeLayout) view.findViewById(R.id.Relayout_id);
            }

            ImageView imageView;
            TextView textView;
            RelativeLayout relativeLayout;
        }
    }

}
