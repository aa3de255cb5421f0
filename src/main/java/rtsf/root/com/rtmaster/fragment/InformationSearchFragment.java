/*
 * Shows one category's FAQ entries in a paged list and filters the loaded titles as the user
 * types. initPage wires the views, reads cate_id from the activity's intent and makes the first
 * initwork call. Each initwork reply is appended to jsonArray, which the adapter shows with a
 * footer row. Three paths feed initwork: resting on the footer after scrolling down asks for
 * page+1, and pull-to-refresh clears jsonArray and asks for page 1. The text watcher separately
 * swaps in a filtered copy of the list. The page and loading fields are shared by these paths and
 * by the response handler.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.InforMationEditText;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;

public class InformationSearchFragment extends BaseFragment {
    String TAG = "InforMationSeachFragment";
    InforMationEditText inforMationEditText;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;//下拉加载
    /**
     * Every item loaded since the last refresh, in arrival order. The adapter holds this same
     * list, except while a filtered copy is shown.
     */
    ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>();
    boolean isSlidingUpward = false;//默认下滑到顶部
    /**
     * page starts at 1 and grows by one per load-more, back by one after an empty page; size is
     * the page length sent with every request.
     */
    int page = 1, size = 15;
    /**
     * True while a request is out, so a load-more waits for its reply.
     */
    boolean loading = false;
    RecyclerView_adpter recyclerView_adpter;
    /**
     * The category sent with every request, read once from the activity's intent extra "cate_id".
     */
    String cate_id;
    ImageView imageView;//未搜索到结果背景图片
    TextView textView;//未搜索到结果

    public InformationSearchFragment() {
        super(R.layout.informationseachfragment);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        inforMationEditText = (InforMationEditText) view.findViewById(R.id.Relayout_information_editText);
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView_infor_id);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_id);
        imageView = (ImageView) view.findViewById(R.id.imageview_id);
        textView = (TextView) view.findViewById(R.id.textview_id);
        cate_id = getActivity().getIntent().getStringExtra("cate_id");
        // Requests the first page, with page still at 1.
        initwork(cate_id);
        recyclerView_adpter = new RecyclerView_adpter(getActivity(), jsonArray);
        // A one-column vertical grid. GridLayoutManager extends LinearLayoutManager, so the cast
        // in the scroll listener holds.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(recyclerView_adpter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView1.getLayoutManager();
                // Load-more fires only once scrolling has stopped and the last position, the
                // footer, is completely visible. Example: 15 items give 16 positions, so position
                // 15 must be fully on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // The last scroll must have moved down the list, so scrolling back up to rest
                    // on the footer loads nothing. The loading check keeps a second request from
                    // going out while one is pending.
                    if (isSlidingUpward && !loading) {
                        page = page + 1;
                        initwork(cate_id);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                // A positive dy means the content moved toward the end of the list. Each scroll
                // event overwrites the flag, so it reflects only the latest movement.
                isSlidingUpward = dy > 0;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset runs 2000 ms after the pull, so the spinner stays up at least that
                // long; it is cleared when the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // Clearing before reloading page 1 keeps results from piling up, because
                        // every response is appended to jsonArray. The adapter is told at once.
                        jsonArray.clear();
                        recyclerView_adpter.setArrayList(jsonArray);
                        initwork(cate_id);
                    }
                }, 2000);
            }
        });
        inforMationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs only once something is loaded; with an empty jsonArray, typing
                // changes nothing.
                if (jsonArray.size() > 0) {
                    try {
                        String search = String.valueOf(editable);
                        // An empty search restores the full list. The loop below also keeps every
                        // item in that case, since every string contains the empty string.
                        if (search.length() == 0) {
                            recyclerView_adpter.setArrayList(jsonArray);
                        }
                        // Matches go into a new list, so jsonArray keeps all loaded items.
                        // Matching is a case-sensitive substring test on "title". The next page
                        // reply calls setArrayList(jsonArray) and so replaces the filtered view.
                        ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();
                        for (JSONObject jsonObject : jsonArray) {
                            if (jsonObject.getString("title").contains(search)) {
                                jsonObjects.add(jsonObject);
                            }
                        }
                        recyclerView_adpter.setArrayList(jsonObjects);
                        recyclerView_adpter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adapter over a list of FAQ JSON objects plus one trailing footer row. Its list is swapped
     * whole through setArrayList rather than edited in place.
     */
    class RecyclerView_adpter extends RecyclerView.Adapter {
        private ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
        private LayoutInflater layoutInflater;
        private int type;

        public RecyclerView_adpter(Context context, ArrayList<JSONObject> arr) {
            // The inflater comes from the fragment's activity; the context argument is not read.
            layoutInflater = LayoutInflater.from(getActivity());
            arrayList = arr;
        }

        /**
         * Holds the given list by reference, so later appends to jsonArray appear at the next
         * notify. It logs every item and then rebinds the whole list.
         */
        public void setArrayList(ArrayList<JSONObject> arrayList) {
            this.arrayList = arrayList;
            for (JSONObject jsonObject : arrayList) {
                Log.i(TAG, "setArrayList: " + jsonObject);
            }
            notifyDataSetChanged();
        }

        // the last position is the footer
        @Override
        public int getItemViewType(int position) {
            // Example: with 3 items getItemCount is 4, so positions 0 to 2 are type 0 rows and
            // position 3 is type 1.
            if (position + 1 == getItemCount()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new holder(layoutInflater.inflate(R.layout.information_message_item_, parent, false));
            } else {
                return new footer(layoutInflater.inflate(R.layout.information_message_item_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                if (holder instanceof holder) {
                    holder itemholder = (holder) holder;
                    itemholder.textView.setText(arrayList.get(position).getString("title"));
                    // The captured position is read again from arrayList at click time. Because
                    // setArrayList notifies a full rebind, every listener is rebuilt when the list
                    // changes.
                    itemholder.relativeLayout.setOnClickListener(new MenuClick(getActivity(), InformationDetailFragment.class,new MenuClickListener() {
                        @Override
                        public void before(MenuClick menuClick) {
                            // Taps are ignored while the refresh spinner is showing, since
                            // jsonArray is being cleared and reloaded.
                            if(swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()){
                                return;
                            }
                            try {
                                // The detail screen gets the entry's list_id under the key "id",
                                // plus its title. If either field is missing, the exception stops
                                // the navigation.
                                menuClick.addIntent("id", arrayList.get(position).getString("list_id"));
                                menuClick.addIntent("title", arrayList.get(position).getString("title"));
                                menuClick.go();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void callBack() {

                        }
                    }));
                } else if (holder instanceof footer) {
                    ((footer) holder).footView.setText("已经到底啦~~");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing, not even the footer. Otherwise the footer adds one
            // position.
            return arrayList.size() == 0 ? 0 : arrayList.size() + 1;
        }

        class holder extends RecyclerView.ViewHolder {
            RelativeLayout relativeLayout;
            TextView textView;

            public holder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.message_id);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_id);
            }
        }

        class footer extends RecyclerView.ViewHolder {
            TextView footView;

            public footer(View itemView) {
                super(itemView);
                footView = (TextView) itemView.findViewById(R.id.text_id);
            }
        }
    }

    /**
     * Builds a signed request for the current page and size. The response handler appends the
     * results, toggles the empty-state views and may step page back.
     */
    private void initwork(final String cate_id) {
        HashMap signMap = new HashMap();
        signMap.put("appid", ListViewPage.Appid);
        signMap.put("cate_id", cate_id);
        signMap.put("size", size + "");
        signMap.put("page", page + "");
        signMap.put("key", ListViewPage.Appkey);
        // The signature covers appid, cate_id, size, page and the app key. The key itself is not
        // sent, only the result under "signs", so params must carry the same size and page values
        // as signMap.
        String signs = ListViewPage.sign(signMap);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "api/faq", 100, new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String str) {
                // Cleared first, before parsing, so a malformed or failed reply still lets the
                // next load-more go out.
                loading = false;
                try {
                    Log.i(TAG, "httpServiceResult____11: " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getInt("status") == 1) {
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        jsonObject = jsonObject.getJSONObject("data");
                        // The items sit under data.data in the response.
                        JSONArray pageItems = jsonObject.getJSONArray("data");
                        if (pageItems.length() > 0) {
                            // Items are appended, never merged, so the same page fetched twice
                            // shows its entries twice.
                            for (int i = 0; i < pageItems.length(); i++) {
                                jsonArray.add((JSONObject) pageItems.get(i));
                            }
                            recyclerView_adpter.setArrayList(jsonArray);
                        } else if(jsonArray.size()<=0){
                            imageView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // An empty page past the end: the next load-more asks for it again.
                            page = page - 1;
                        }
                    } else {
                        // Any status other than 1 shows the reply's msg and the empty state, even
                        // if items were loaded before.
                        swipeRefreshLayout.setRefreshing(false);
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        });
        HashMap params = new HashMap();
        params.put("cate_id", cate_id);
        params.put("appid", ListViewPage.Appid);
        params.put("size", size + "");
        params.put("page", page + "");
        params.put("signs", signs);
        // Set just before sending, so the scroll listener skips load-more until httpServiceResult
        // runs.
        loading = true;
        httpPostClient.execute(params);
    }
}
