/*
 * Loads fault categories from the server, lets the user tick problems in an expandable list, and
 * returns a text summary to the caller. After a 300 ms delay getMsg posts the token and type from
 * the launching intent. A status of 1 enables four radio buttons and checks the first. Each
 * checked button picks one category by index, clears all selections and hands that category to
 * FaultAdapter. The adapter reports group, child and text changes through the FaultSelectListener
 * callbacks. These callbacks keep iProblemsMap and iChildMap up to date and push the map back to
 * the adapter. The finish button checks that every recorded group has a detail, then returns the
 * joined text with result code 222.
 */
package rtsf.root.com.rtmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.FaultSelectListener;
import rtsf.root.com.rtmaster.util.FaultAdapter;
import rtsf.root.com.rtmaster.util.FaultBeans;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class FaultExplainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, FaultSelectListener, View.OnClickListener {
    ExpandableListView iListView;
    RadioButton iCompany;
    RadioButton iAgency;
    RadioButton iCustom;

    Button iFinish;

    RadioButton mInstrument;

    FaultAdapter iAdapter;
    /**
     * Maps each selected group name to its detail. A plain group maps to its own name; other
     * groups map to the joined child names or typed text. An empty value means details are still
     * missing, and onClick rejects it.
     */
    Map<String, String> iProblemsMap = new HashMap<>();

    //孩子节点选择情况，键为“组名/子项名”
    Map<String, String> iChildMap = new HashMap<>();

    /**
     * Launching intent; getMsg reads the "token" and "type" extras from it.
     */
    Intent data;
    /**
     * Categories from the last successful response; indexes 0 to 3 belong to the four radio
     * buttons in onCheckedChanged.
     */
    List<FaultBeans.DataBean> iDataBeans;

    /**
     * Category currently shown, after handlerData has cleared its selection flags.
     */
    FaultBeans.DataBean iCateBeans;

    ProgressBar iProgressBar;

    /**
     * Label of the current category; onClick puts it in front of the returned summary.
     */
    String q_type;

    ImageView iImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_explain);
        // Views must exist before initEvent attaches listeners, and the request comes last so its
        // callback finds every view ready.
        data = getIntent();
        initView();
        initEvent();
        getMsg(data);
    }

    private void initView() {
        iListView = ((ExpandableListView) findViewById(R.id.fault_listView));

        iCompany = ((RadioButton) findViewById(R.id.company));
        iAgency = ((RadioButton) findViewById(R.id.agency));
        iCustom = ((RadioButton) findViewById(R.id.custom));
        mInstrument = ((RadioButton) findViewById(R.id.instrument));

        iAdapter = new FaultAdapter(this, this);

        iListView.setGroupIndicator(null);
        iListView.setAdapter(iAdapter);

        iFinish = ((Button) findViewById(R.id.finish));

        iImageView = ((ImageView) findViewById(R.id.back));

        // The buttons stay disabled until the server data arrives, so onCheckedChanged cannot
        // index iDataBeans while it is still null.
        iCompany.setEnabled(false);
        iAgency.setEnabled(false);
        iCustom.setEnabled(false);
        mInstrument.setEnabled(false);

        iProgressBar = ((ProgressBar) findViewById(R.id.adapter_progress));


    }

    private void initEvent() {
        iCompany.setOnCheckedChangeListener(this);
        iAgency.setOnCheckedChangeListener(this);
        iCustom.setOnCheckedChangeListener(this);
        mInstrument.setOnCheckedChangeListener(this);

        iFinish.setOnClickListener(this);
        iImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The "type" parameter is -1 when the intent lacks that extra. The Handler is built here on
     * the main thread, so the posted request and its callback touch views from that thread.
     */
    private void getMsg(Intent data) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", data.getStringExtra("token"));
        map.put("type", data.getIntExtra("type", -1));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new HttpPostClient(FaultExplainActivity.this.getApplicationContext(), "/mobile/workSheet/getMechanicAbstract", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String aSreturnData) {
                        // The response is parsed by fastjson, written back to a JSON string, then
                        // mapped onto FaultBeans by Gson. Any status other than 1 leaves the
                        // buttons disabled and the list empty.
                        JSONObject jsonObject = JSONObject.parseObject(aSreturnData);
                        Log.d("故障问题", JSON.toJSONString(jsonObject));
                        String json = JSON.toJSONString(jsonObject);
                        Gson gson = new GsonBuilder().create();

                        FaultBeans faultBeans = gson.fromJson(json, FaultBeans.class);

                        Log.d("故障说明", JSON.toJSONString(faultBeans));

                        if (faultBeans.getStatus() == 1) {
                            iCompany.setEnabled(true);
                            iAgency.setEnabled(true);
                            iCustom.setEnabled(true);
                            mInstrument.setEnabled(true);
                            iDataBeans = faultBeans.getData();

                            // Checking the first button fires onCheckedChanged, which loads
                            // category 0 into the adapter.
                            iCompany.setChecked(true);

                            iListView.expandGroup(0);

                        }

                    }
                }).execute(map);
            }
        }, 300);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button being unchecked also fires this callback with false, and that call is
        // ignored. Both maps and the adapter are cleared, so selections never carry over from one
        // category to another.
        if (isChecked) {
            iProblemsMap.clear();
            iChildMap.clear();
            iAdapter.resetAdapter();
            iProgressBar.setVisibility(View.VISIBLE);
            switch (buttonView.getId()) {
                case R.id.company:
                    iCateBeans = handlerData(iDataBeans.get(0));
                    q_type = "按摩椅类";
                    break;

                case R.id.agency:
                    iCateBeans = handlerData(iDataBeans.get(1));
                    q_type = "经销商";
                    break;

                case R.id.custom:
                    iCateBeans = handlerData(iDataBeans.get(2));
                    q_type = "客户";
                    break;

                case R.id.instrument:  //健身器材类
                    iCateBeans = handlerData(iDataBeans.get(3));
                    q_type = "健身器材类";
                    break;
            }

            // After 500 ms the adapter receives the chosen category and the now empty problems
            // map, and the progress bar is hidden.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iAdapter.setData(iCateBeans, iProblemsMap);
                    iProgressBar.setVisibility(View.GONE);
                }
            }, 500);


        }
    }

    /**
     * Mutates the given bean in place: clears the selected flag on every cate entry and sets the
     * selected type to -1. Choosing a category again therefore always starts with nothing ticked.
     */
    private FaultBeans.DataBean handlerData(FaultBeans.DataBean xDataBean) {
        for (int i = 0; i < xDataBean.getCate().size(); i++) {
            xDataBean.getCate().get(i).setSelected(false);
        }
        xDataBean.setSelectedType(-1);
        return xDataBean;
    }

    @Override
    public void onGroupSelected(int position, FaultBeans.DataBean.CateBean cb) {
        Log.d("次级菜单测试", JSON.toJSONString(position));
        // A negative position skips expanding but still records the group.
        if (position >= 0) {
            iListView.expandGroup(position);
        }
        handProblems(cb);
    }

    @Override
    public void onUnGroupSelected(int position, FaultBeans.DataBean.CateBean cb) {
        if (position >= 0) {
            iListView.collapseGroup(position);
        }
        removeProblem(cb);
    }

    @Override
    public void onChildSelected(String groupName, String childName, boolean isNeedEdit) {
        // A plain child is appended to the group's value, and only if the group is already
        // recorded. For example, value "A" plus child "B" gives "A、B". A child that needs text is
        // only registered in iChildMap with empty text; onChildEditTextChanged fills it in later.
        if (!isNeedEdit) {
            if (iProblemsMap.containsKey(groupName)) {
                if (TextUtils.isEmpty(iProblemsMap.get(groupName))) {
                    iProblemsMap.put(groupName, childName);
                } else {
                    iProblemsMap.put(groupName, iProblemsMap.get(groupName) + "、" + childName);
                }
            }
            iAdapter.setiProblemsMap(iProblemsMap);
        } else {
            iChildMap.put(groupName + "/" + childName, "");
        }

    }

    @Override
    public void onUnChildSelected(String groupName, String childName) {
        if (iProblemsMap.containsKey(groupName)) {
            // Rebuilds the joined list without childName or its "childName：text" entry. Every
            // such entry is dropped, and the result may be empty. An empty value makes the finish
            // check ask for a selection again.
            String[] strings = iProblemsMap.get(groupName).split("、");
            String targetString = "";
            for (int i = 0; i < strings.length; i++) {
                if (!strings[i].equals(childName) && !strings[i].startsWith(childName + "：")) {
                    if (TextUtils.isEmpty(targetString)) {
                        targetString = strings[i];
                    } else {
                        targetString = targetString + "、" + strings[i];
                    }
                }
            }
            iProblemsMap.put(groupName, targetString);
        }
        iChildMap.remove(groupName + "/" + childName);
        Log.d("故障总结", JSON.toJSONString(iProblemsMap));
        iAdapter.setiProblemsMap(iProblemsMap);
    }

    @Override
    public void onEditTextChanged(String groupName, String editText) {
        // The typed text replaces the group's whole value. Empty text is ignored, so clearing the
        // field keeps the previous text.
        if (iProblemsMap.containsKey(groupName)) {
            if (!editText.equals("")) {
                iProblemsMap.put(groupName, editText);
            }
        }

        iAdapter.setiProblemsMap(iProblemsMap);

    }

    @Override
    public void onChildEditTextChanged(String groupName, String childName, String text) {
        // The group's value is rebuilt from every child of this group in iChildMap (keyed
        // "group/child") that has non-empty text, written as "name：text" and joined with "、".
        // The order follows HashMap iteration.
        String prefix = groupName + "/";
        if (iProblemsMap.containsKey(groupName)) {
            // Text is stored only for a child that onChildSelected has already registered.
            if (iChildMap.containsKey(prefix + childName)) {
                iChildMap.put(prefix + childName, text);
            }
            // Example: children "X" with text "a" and "Y" with empty text give the value "X：a".
            iProblemsMap.put(groupName, "");
            List<String> strings = new ArrayList<>();
            for (Map.Entry<String, String> entry : iChildMap.entrySet()) {
                if (entry.getKey().startsWith(prefix) && !entry.getValue().equals("")) {
                    strings.add(entry.getKey().substring(prefix.length()));
                }
            }
            String childText = "";
            for (int i = 0; i < strings.size(); i++) {
                if (i == strings.size() - 1) {
                    childText = childText + strings.get(i) + "：" + iChildMap.get(prefix + strings.get(i));
                } else {
                    childText = childText + strings.get(i) + "：" + iChildMap.get(prefix + strings.get(i)) + "、";
                }
            }
            iProblemsMap.put(groupName, childText);
        }
    }

    /**
     * 处理问题
     *
     * @param cb
     */
    private void handProblems(FaultBeans.DataBean.CateBean cb) {
        // A group with children or one that needs editing starts empty, so finishing demands
        // details. A plain group stores its own name, and onClick writes that name alone.
        if (cb.isHasChild()) {
            iProblemsMap.put(cb.getName(), "");
        } else if (cb.isIsNeedEdit()) {
            iProblemsMap.put(cb.getName(), "");
        } else {
            iProblemsMap.put(cb.getName(), cb.getName());
        }
        iAdapter.setiProblemsMap(iProblemsMap);
        Log.d("记录的问题", JSON.toJSONString(iProblemsMap));
    }

    private void removeProblem(FaultBeans.DataBean.CateBean cb) {
        // Removing the whole group also drops its value from the summary. Its iChildMap entries
        // are cleared only by onUnChildSelected or by switching category.
        iProblemsMap.remove(cb.getName());
        iAdapter.setiProblemsMap(iProblemsMap);
    }

    @Override
    public void onClick(View v) {
        String stringExtra = "";
        Intent intent = new Intent();

        // The first empty value shows a toast naming the group and returns without finishing. Each
        // entry is written as "key" when its value equals the key, otherwise as "key--value", and
        // entries are joined with "；". For example, {"A":"A","B":"x、y"} gives "A；B--x、y", in
        // HashMap order.
        if (iProblemsMap != null) {
            //首先需要判断是否为空
            //然后需要判断第二级是否被选
            if (iProblemsMap.size() > 0) {
                try {
                    for (Map.Entry<String, String> problem : iProblemsMap.entrySet()) {
                        if (problem.getValue().equals("")) {
                            Toast.makeText(FaultExplainActivity.this, "请选择“" + problem.getKey() + "”具体故障", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (stringExtra.equals("")) {
                                if (problem.getKey().equals(problem.getValue())) {
                                    stringExtra = stringExtra + problem.getKey();
                                } else {
                                    stringExtra = stringExtra + problem.getKey() + "--" + problem.getValue();
                                }

                            } else {
                                if (problem.getKey().equals(problem.getValue())) {
                                    stringExtra = stringExtra + "；" + problem.getKey();
                                } else {
                                    stringExtra = stringExtra + "；" + problem.getKey() + "--" + problem.getValue();
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        // With nothing selected no "data" extra is added, but result code 222 is still set and the
        // screen closes. Otherwise the extra reads q_type + "：" + summary.
        if (!TextUtils.isEmpty(stringExtra)) {
            intent.putExtra("data", q_type + "：" + stringExtra);

        }
        setResult(222, intent);
        finish();
    }
}
