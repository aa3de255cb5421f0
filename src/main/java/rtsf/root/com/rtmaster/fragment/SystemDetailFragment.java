/*
 * Loads one message by the itemId in the intent and fills four text views with its title, sender,
 * content and time. The request is signed: ListViewPage.sign runs over appid, id, token and key,
 * and then a GET is sent with id, appid, the signature and the token, but without the key. The
 * token comes from the activity's login info, or from HomeActivity.loginInfo when that is null.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpGetClient;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class SystemDetailFragment extends BaseFragment {
	/**
	 * These views are filled by initView before the request starts, so the callback can write to
	 * them.
	 */
	private TextView titleView;
	private TextView personView;
	private TextView contentView;
	private TextView dateView;


	public SystemDetailFragment() {
		super(R.layout.fragment_system_detail);
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		initView(view);
		String itemId = activity.getIntent().getStringExtra("itemId");
		// Without an itemId, no request is sent and the views keep the layout's content.
		if (itemId != null) {
			try {
				JSONObject loginInfo = ((BaseActivity) getActivity()).getLoginInfo();
				if (loginInfo == null) {
					loginInfo = HomeActivity.loginInfo;
				}

				// The key takes part in the signature only and is never sent as a parameter.
				Map signMap = new HashMap();
				signMap.put("appid", ListViewPage.Appid);
				signMap.put("id", "" + itemId);
				signMap.put("token", loginInfo.getString("token"));
				signMap.put("key", ListViewPage.Appkey);
				String sign = ListViewPage.sign(signMap);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", itemId);
				params.put("appid", ListViewPage.Appid);
				params.put("signs", sign);
				params.put("token", loginInfo.getString("token"));
				new HttpGetClient(ListViewPage.MessageUrl + "/api/message/info", new AsyncTaskResult() {
					@Override
					public void httpServiceResult(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							if (obj.getInt("status") == 1) {
								// A status 1 reply with no data changes nothing on screen.
								if (obj.has("data")) {
									final JSONObject j = obj.getJSONObject("data");
									// A reply that arrives after the fragment has detached is
									// dropped. Otherwise the views are set on the UI thread.
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													// Each field is set in order, so if one field is
													// missing, the views before it are already set and
													// the views after it keep their old text.
													titleView.setText("标题:" + j.getString("title"));
													personView.setText("发件人:" + j.getString("send_user"));
													contentView.setText("内容:" + j.getString("content"));
													dateView.setText("时间:" + j.getString("send_time"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							} else if (getActivity() != null) {
								// Like the success path, the message is shown only while an activity
								// is still attached.
								Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).execute(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}

	private void initView(View view) {
		titleView = (TextView) view.findViewById(R.id.Texview_detail_title);
		personView = (TextView) view.findViewById(R.id.Texview_detail_person);
		contentView = (TextView) view.findViewById(R.id.Texview_detail_content);
		dateView = (TextView) view.findViewById(R.id.Texview_detail_date);

	}
}
