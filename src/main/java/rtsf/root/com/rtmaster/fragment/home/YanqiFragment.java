/*
 * Form for sending a remark on an order. Cancel finishes the host activity; confirm rejects blank
 * input, then posts token, order_id and remark to the URL in the intent's "postUrl" extra through
 * HttpPostClient while a loading window is shown. A status of 1 reports success, tells the host
 * via FragmentCaLLBack.onDestroyCall(101) and finishes; any other status shows the server's msg.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class YanqiFragment extends BaseFragment{

    public YanqiFragment(){
        super(R.layout.yanqi_install);
    }


    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        View cancel = view.findViewById(R.id.cancel);
        View sure=view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty, but the untrimmed text is what gets sent
                // as remark.
                final EditText editText = (EditText) view.findViewById(R.id.back_content);
                if (editText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG).show();
                } else {

                    HashMap<String, String> params = new HashMap<>();
                    Log.i("asdasdada21", "onClick: " + activity.getIntent().getStringExtra("itemId"));
                    Log.i("asdasdada21", "onClick: " + editText.getText().toString());
                    Log.i("asdasdada21", "onClick: " + activity.getIntent().getStringExtra("postUrl"));
                    params.put("token", activity.getIntent().getStringExtra("token"));
                    params.put("order_id", activity.getIntent().getStringExtra("itemId"));
                    params.put("remark", editText.getText().toString());
                    // Opened before the request and dismissed first thing in the callback, so it
                    // closes even when parsing the reply fails.
                    final BackgroundDarkPopupWindow popupWindow= DialogUtil.openLoading(activity,view);
                    new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            Log.i("asdasdada21", "httpServiceResult: " + result);
                            try {
                                popupWindow.dismiss();
                                //将字符串解析成为jsonobject对象
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                Log.d("延期备注结果", "：" + status);
                                if (status == 1) {
                                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                                    ((FragmentCaLLBack) activity).onDestroyCall(101);
                                    activity.finish();

                                } else {
                                    // A reply without a "msg" key throws JSONException here, which
                                    // is caught below, so no toast appears.
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged; the screen stays
                                // open with no message to the user.
                                e.printStackTrace();
                                Log.i("asdasdada21", "error: " + e);
                            }

                        }

                    }).execute(params);
                }
            }
        });

    }
}
