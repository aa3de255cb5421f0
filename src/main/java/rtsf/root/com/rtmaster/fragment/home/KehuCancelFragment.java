/*
 * Collects a typed explanation for cancelling an order and posts it to a URL taken from the host
 * activity's intent. The cancel button just closes the activity. The sure button checks the text,
 * builds the request from intent extras plus that text, shows a loading popup and sends it through
 * HttpPostClient. A reply with status 1 reports code 101 to the activity through FragmentCaLLBack
 * and closes the activity. Any other status shows the server's msg text.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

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

public class KehuCancelFragment extends BaseFragment {
    public KehuCancelFragment() {
        super(R.layout.kehucancel_install);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        final View cancel = view.findViewById(R.id.cancel);
        final View sure = view.findViewById(R.id.sure);
        // Leaving this way sends nothing and reports no code to the activity.
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        activity.finish();
                    }
                }

        );
        sure.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View clicked) {
                        // The click parameter is named clicked so that view still means the
                        // fragment's root view, which holds the back_content field.
                        EditText back_content = (EditText)view.findViewById(R.id.back_content);
                        if ( back_content.getText().toString().trim().isEmpty() ) {
                            Toast.makeText(getActivity(),"请输入内容", Toast.LENGTH_LONG).show();
                        }else {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("token",activity.getIntent().getStringExtra("token"));
                            map.put("order_id",activity.getIntent().getStringExtra("itemId"));
                            // The reason code comes from the intent's "status" extra, not from
                            // anything on this screen.
                            map.put("del_reason",activity.getIntent().getStringExtra("status"));
                            map.put("del_explain",back_content.getText().toString());
                            Log.d("客户取消内容", JSON.toJSONString(map));

                            // The popup is opened before the request starts and is closed only by
                            // the reply callback.
                            final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
                            new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"),new AsyncTaskResult() {
                                @Override
                                public void httpServiceResult(String result) {
                                    try {
                                        // Dismissing before parsing closes the popup even when the
                                        // reply is not valid JSON and the catch below runs.
                                        popupWindow.dismiss();
                                        JSONObject res = new JSONObject(result);
                                        if (res.getInt("status") == 1) {
                                            Toast.makeText(getActivity(),"操作成功", Toast.LENGTH_LONG).show();
                                            // This requires the host activity to implement
                                            // FragmentCaLLBack; otherwise the cast throws
                                            // ClassCastException.
                                            FragmentCaLLBack call = (FragmentCaLLBack)activity;
                                            call.onDestroyCall(101);
                                            activity.finish();
                                        }else{
                                            Toast.makeText(getActivity(), res.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that cannot be parsed is only printed, so the
                                        // user sees no message and the screen stays open.
                                        e.printStackTrace();
                                    }
                                }
                            }).execute(map);
                        }
                    }
                }

        );
    }
}
