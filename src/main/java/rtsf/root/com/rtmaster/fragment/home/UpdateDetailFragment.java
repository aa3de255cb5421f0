/*
 * Shows one work order's details fetched from the server and lets the user accept it, refuse it
 * through a dialog, dial the listed phone numbers, open a map, view logistics and preview attached
 * media. initPage binds views and listeners, then schedules loadData, which posts the token and
 * itemId to the view endpoint, fills the text views listed in installModel, stores the remark and
 * media fields, and calls initData to render them. A media path containing .mp4 gets a first-frame
 * thumbnail: the handler starts a worker thread that grabs the frame into bitmap1 or bitmap2, then
 * posts back to draw it. The order status kept in code, set by loadData, decides whether accepting
 * may proceed. A successful accept, or a started screen returning result 101, sets result 10001 on
 * the host activity and finishes it.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.BaiDuFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

public class UpdateDetailFragment extends BaseFragment {
	public UpdateDetailFragment() {
		super(R.layout.update_detail);
		// Each row pairs a JSON key from the view response with the id of the TextView that shows
		// it; loadData walks the rows in this order, with special handling for price, repair_time,
		// abstract and repair_explain.
		installModel = new Object[][] { { "model", R.id.model },
				{ "color", R.id.color }, { "description", R.id.description },
				{ "sign", R.id.sign }, { "code", R.id.code },
				{ "name", R.id.name }, { "mobile", R.id.mobile },
				{ "address", R.id.address }, { "repair_time", R.id.repair_time },
				{ "repair_count", R.id.repair_count }, { "price", R.id.price },
				{ "guarantee_situation", R.id.guarantee_situation },
				{ "abstract", R.id.abstract_ },
				{ "repair_explain", R.id.repair_explain },
				{ "armature_situation", R.id.armature_situation },
				{ "salesman", R.id.sales_name }, { "salesman_mobile", R.id.sales_mobile } };
	}

	/**
	 * Root view handed to initPage; every later findViewById in this fragment searches under it.
	 */
	private View view;
	private Object[][] installModel = null;

	/**
	 * Coordinates are kept as strings from the response's lat and lng fields and stay null until
	 * loadData succeeds; the map click forwards them as they are at click time.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Login JSON whose "token" value is sent with every request made here.
	 */
	private JSONObject loginInfo = null;

	@Override
	protected void initPage(final View view, Bundle bundle) {
		this.view = view;
		// When the activity has no login info, the static copy on HomeActivity is used instead.
		loginInfo = activity.getLoginInfo();
		if (loginInfo == null) {
			loginInfo = HomeActivity.loginInfo;
		}
		initView();
		// Page type 1 shows the about and status sections and hides the accept button; the same
		// type also makes loadData show mechanic texts and the star rating.
		if (getPageType() == 1) {
			view.findViewById(R.id.myorder_about).setVisibility(View.VISIBLE);
			view.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
			view.findViewById(R.id.install_save).setVisibility(View.GONE);
		}
		// One MenuClick serves both the map icon and the address text; before() attaches the
		// current coordinates and the displayed address, then calls go to open BaiDuFragment.
		MenuClick mClick = new MenuClick(activity, BaiDuFragment.class,
				new MenuClickListener() {
					@Override
					public void callBack() {
					}

					@Override
					public void before(MenuClick menu) {
						menu.addIntent("longitude", longitude);
						menu.addIntent("latitude", latitude);
						TextView textView = (TextView) view
								.findViewById(R.id.address);
						menu.addIntent("address", textView.getText().toString());
						menu.go();
					}
				});
		view.findViewById(R.id.iv_ditu).setOnClickListener(mClick);
		view.findViewById(R.id.address).setOnClickListener(mClick);
		// 接单
		view.findViewById(R.id.install_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Order statuses 0, 2 and 3 each stop here with a toast (cancelled,
						// already accepted, completed); any other value sends the accept request.
						if (code == 0) {
							Toast.makeText(getActivity(), "订单已经取消", Toast.LENGTH_SHORT).show();
							return;
						}
						if (code == 2) {
							Toast.makeText(getActivity(), "订单已经接单", Toast.LENGTH_SHORT).show();
							return;
						}
						if (code == 3) {
							Toast.makeText(getActivity(), "订单已经完成", Toast.LENGTH_SHORT).show();
							return;
						}
						HashMap<String, String> map = new HashMap<String, String>();
						// Both puts share one try, so if the token lookup throws, the id is not
						// added either and the request goes out without them.
						try {
							map.put("token", loginInfo.getString("token"));
							map.put("id", activity.getIntent().getStringExtra(
									"itemId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
						AsyncTaskResult as = new AsyncTaskResult() {
							@Override
							public void httpServiceResult(String result) {
								try {
									// The loading popup is dismissed before parsing, so it closes
									// even when the reply is not valid JSON.
									popupWindow.dismiss();
									JSONObject data1 = new JSONObject(result);
									// Status 1 means the accept succeeded: the host receives
									// result code 10001 with extra result 101 and finishes; any
									// other status shows the server's msg instead.
									if (data1.getInt("status") == 1) {
										Intent intent = new Intent();
										intent.putExtra("result", 101);
										activity.setResult(10001, intent);
										activity.finish();
										return;
									}
									Toast.makeText(activity,
											data1.getString("msg"), Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						HttpPostClient hpc = new HttpPostClient(getActivity(),
								"/mobile/workSheet/acceptOrder", as);
						hpc.execute(map);
					}
				});

		view.findViewById(R.id.mobile).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView textView = (TextView) v;
						String trim = textView.getText().toString();
						// Only a non-empty number is dialed; ACTION_DIAL opens the dialer with the
						// number filled in rather than placing the call.
						if (trim != null && !"".equals(trim)) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + trim));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
		// Same dialing behavior as the customer number, for the salesman's number.
		view.findViewById(R.id.sales_mobile).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView textView = (TextView) v;
						String trim = textView.getText().toString();
						if (trim != null && !"".equals(trim)) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + trim));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
		// loadData is queued on the view about 10 ms later, so it runs after initPage has finished
		// binding views and listeners.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 10);
	}

	/**
	 * Created at field initialization, so it runs messages on the looper of the thread that builds
	 * the fragment. Messages 1001 and 1002 start a worker, because fetching a remote frame blocks;
	 * 10001 and 10002 come back from that worker to set the fetched bitmap into the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				// 视频
				new Thread() {
					public void run() {
						String URL = getImageUrl(situation_video);
						getNetVideoBitmap(URL, 1);
					};
				}.start();
				break;
			case 1002:
				// 图片
				new Thread() {
					public void run() {
						String URL = getImageUrl(situation_picture);
						getNetVideoBitmap(URL, 2);
					};
				}.start();
				break;
			case 10001:
				// 生成视频第一帧
				iv_start_video.setVisibility(View.VISIBLE);
				iv_video.setImageBitmap(bitmap1);
				break;
			case 10002:
				// 生成图片第一帧
				iv_start_img.setVisibility(View.VISIBLE);
				iv_img.setImageBitmap(bitmap2);
				break;
			}

		}
	};

	/**
	 * Written by worker threads in getNetVideoBitmap just before they send 10001 or 10002, then
	 * read by the handler when drawing the thumbnail.
	 */
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;

	/**
	 * Order status copied from the response's data.status in loadData; the accept button checks
	 * it.
	 */
	int code;

	RelativeLayout rl_img;
	RelativeLayout rl_video;
	LinearLayout abstract_img;
	LinearLayout abstract_video;
	ImageView iv_start_video, iv_video, iv_img, iv_start_img;
	TextView armature_remark;
	TextView track_no;
	TextView arrive_time;
	TextView delay_remark;
	LinearLayout ly_order_wuliu;
	TextView beizhu;
	TextView tv_order_info;
	LinearLayout ly_zengping, ly_order_zengping;
	TextView tv_order_zengping, tv_zp;
	LinearLayout ly_other_info;

	/**
	 * 物流信息
	 */
	String trackNo, track_company, log_company;

	/**
	 * Raw response strings copied in loadData and rendered by initData, where null, empty or the
	 * text "null" all count as absent.
	 */
	String delayremark;
	String arriveTime;

	String armatureremark;

	/**
	 * Media paths from the response; they may carry text after the file extension, which
	 * getImageUrl cuts off before use.
	 */
	private String situation_video;

	private String situation_picture;
	LinearLayout ly_order_per;
	TextView tv_order_per;
	LinearLayout ly_order_time;
	TextView tv_order_time;
	LinearLayout ly_sh_per;
	TextView tv_sh_per;
	LinearLayout ly_sh_time;
	TextView tv_sh_time;
	LinearLayout ly_fp_per;
	TextView tv_fp_per;
	LinearLayout ly_fp_time;
	TextView tv_fp_time;
	LinearLayout ly_hf_per;
	TextView tv_hf_per;
	LinearLayout ly_hf_time;
	TextView tv_hf_time;

	/**
	 * Needs view to be set first, so initPage assigns it before calling here.
	 */
	private void initView() {

		rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
		rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
		abstract_img = (LinearLayout) view.findViewById(R.id.abstract_img);
		abstract_video = (LinearLayout) view.findViewById(R.id.abstract_video);
		iv_start_video = (ImageView) view.findViewById(R.id.iv_start_video);
		iv_video = (ImageView) view.findViewById(R.id.iv_video);
		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		iv_start_img = (ImageView) view.findViewById(R.id.iv_start_img);
		armature_remark = (TextView) view.findViewById(R.id.armature_remark);
		track_no = (TextView) view.findViewById(R.id.track_no);
		arrive_time = (TextView) view.findViewById(R.id.arrive_time);
		delay_remark = (TextView) view.findViewById(R.id.delay_remark);
		ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
		beizhu = (TextView) view.findViewById(R.id.beizhu);
		tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
		ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
		ly_order_zengping = (LinearLayout) view
				.findViewById(R.id.ly_order_zengping);
		tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
		tv_zp = (TextView) view.findViewById(R.id.tv_zp);
		ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);

		ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
		tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);
		ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
		tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);

		ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
		tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);
		ly_fp_per = (LinearLayout) view.findViewById(R.id.ly_fp_per);
		tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);

		ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
		tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);
		ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
		tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);

		ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
		tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
		tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);
	}

	private void initData() {
		// Each optional remark shows "无" when absent, otherwise its text.
		if (delayremark == null || delayremark.equals("null")
				|| delayremark.length() == 0) {
			delay_remark.setText("无");
		} else {
			delay_remark.setText(delayremark);
		}

		if (armatureremark == null || armatureremark.equals("null")
				|| armatureremark.length() == 0) {
			armature_remark.setText("无");
		} else {
			armature_remark.setText(armatureremark);
		}
		// The logistics row becomes clickable only when a tracking number exists, opening
		// WuliuActivity with the number and both company fields; without one the placeholder is
		// drawn in the gray color.
		if (trackNo == null || trackNo.equals("null") || trackNo.length() == 0) {
			track_no.setText("无");
			track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
		} else {
			track_no.setText(trackNo);
			track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
			ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), WuliuActivity.class)
							.putExtra("logistics_no", trackNo)
							.putExtra("logistics_company", track_company)
							.putExtra("log_company", log_company));
				}
			});
		}

		if (arriveTime == null || arriveTime.equals("null")
				|| arriveTime.length() == 0) {
			arrive_time.setText("无");
		} else {
			arrive_time.setText(arriveTime);
		}
		// 视频
		if (situation_video != null && !situation_video.equals("null")
				&& situation_video.length() != 0) {
			// The video section is made visible only for a present path; otherwise its visibility
			// is left as the layout sets it.
			abstract_video.setVisibility(View.VISIBLE);
			// A .mp4 path gets an asynchronous first-frame thumbnail through message 1001; any
			// other path is loaded as an image by Glide and the play overlay is hidden.
			if (situation_video.contains(".mp4")) {
				// 视频取第一帧
				handler.sendEmptyMessage(1001);
			} else {
				// 直接展示据图
				Glide.with(getActivity()).load(getImageUrl(situation_video))
						.into(iv_video);
				iv_start_video.setVisibility(View.GONE);
			}

			// The click checks the extension again when tapped: .mp4 opens PlayVideoActivity,
			// anything else opens LookImageActivity with a one-item list starting at index 0.
			rl_video.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {


					if (situation_video.contains(".mp4")) {
						// 视频播放
						Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
						intent.putExtra("videoUrl", getImageUrl(situation_video));
						getActivity().startActivity(intent);
					} else {
						// 图片预览
						ArrayList<String> photos = new ArrayList<>();
						photos.add(getImageUrl(situation_video));

						Intent intent = new Intent(getActivity(), LookImageActivity.class);
						intent.putExtra("current_item", 0);
						intent.putStringArrayListExtra("photos", photos);
						getActivity().startActivity(intent);
					}

				}
			});

		}
		// 图片
		if (situation_picture != null && !situation_picture.equals("null")
				&& situation_picture.length() != 0) {
			// The picture slot follows the same rules as the video slot, so it also handles an
			// .mp4 path through message 1002 and bitmap2.
			abstract_img.setVisibility(View.VISIBLE);
			if (situation_picture.contains(".mp4")) {
				// 视频取第一帧
				handler.sendEmptyMessage(1002);
			} else {
				// 直接展示据图
				Glide.with(getActivity())
						.load(getImageUrl(situation_picture)).into(iv_img);
				iv_start_img.setVisibility(View.GONE);
			}

			rl_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (situation_picture.contains(".mp4")) {
						// 视频播放
						Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
						intent.putExtra("videoUrl", getImageUrl(situation_picture));
						getActivity().startActivity(intent);
					} else {
						// 图片预览
						ArrayList<String> photos = new ArrayList<>();
						photos.add(getImageUrl(situation_picture));

						Intent intent = new Intent(getActivity(), LookImageActivity.class);
						intent.putExtra("current_item", 0);
						intent.putStringArrayListExtra("photos", photos);
						getActivity().startActivity(intent);
					}

				}
			});

		}

	}

	@Override
	public void titleRightClick() {
		// Refusing opens CancelInstallFragment as a centered dialog, passing the token, this
		// order's itemId and the refuseOrder endpoint for it to post.
		OpenDialog op = new OpenDialog(getActivity(),
				CancelInstallFragment.class,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				new DialogClickLinten() {
					@Override
					public void callBack() {

					}

					@Override
					public void before(OpenDialog op) {
						try {
							op.addIntent("token", loginInfo.getString("token"));
							op.addIntent("itemId", activity.getIntent()
									.getStringExtra("itemId"));
							op.addIntent("postUrl", "/mobile/workSheet/"
									+ "refuseOrder");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						op.go();
					}
				});
		op.run();
	}

	protected void loadData() {
		// As in the accept click, a failing token lookup skips the id as well, because both puts
		// share one try.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			map.put("token", loginInfo.getString("token"));
			map.put("id", activity.getIntent().getStringExtra("itemId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BackgroundDarkPopupWindow pop = DialogUtil.openLoading(activity, view);
		AsyncTaskResult as = new AsyncTaskResult() {
			@Override
			public void httpServiceResult(String result) {
				try {
					pop.dismiss();
					JSONObject data = new JSONObject(result);
					if (data.getInt("status") == 1) {
						JSONObject response = data.getJSONObject("data");
						// Status is read before the null check below, so code is set whenever data
						// holds a status.
						code = response.getInt("status");
						if (response != null) {
							// Each row's TextView is found by id; a key that is missing or JSON
							// null clears the text rather than keeping the old value.
							for (int i = 0; i < installModel.length; i++) {
								Object[] objects = installModel[i];
								TextView textView = (TextView) view
										.findViewById((Integer) objects[1]);
								if (!response.isNull((String) objects[0])) {
									// Price joins two fields, for example price 80 and
									// special_price 20 give "80  (特殊费用20)"; the special_price read
									// throws if that key is missing, ending the whole update.
									if ("price".equals(objects[0])) {
										textView.setText(response
												.getString("price")
												+ "  (特殊费用"
												+ response
												.getString("special_price")
												+ ")");
									} else if ("repair_time"
											.equals(objects[0])) {
										// Only the first two dashes and first space are replaced,
										// so "aaaa-bb-cc dd" becomes "aaaa年bb月cc日    dd".
										String rt = response
												.getString("repair_time");
										if (rt != null) {
											textView.setText(rt
													.replaceFirst("-", "年")
													.replaceFirst("-", "月")
													.replaceFirst(" ", "日    "));
										}
									} else if (getPageType() == 1
											&& "abstract".equals(objects[0])) {
										// For page type 1 the abstract and repair-explain views
										// show the mechanic_situation and mechanic_explain fields
										// instead of their own keys.
										textView.setText(response
												.getString("mechanic_situation"));
									} else if (getPageType() == 1
											&& "repair_explain"
											.equals(objects[0])) {
										textView.setText(response
												.getString("mechanic_explain"));
									} else {
										textView.setText(response
												.getString((String) objects[0]));
									}
								} else {
									textView.setText("");
								}

							}
							longitude = response.getString("lng");
							latitude = response.getString("lat");

							// 技师端显示评星
							if (getPageType() == 1 && !response.isNull("star")) {
								String starText = response.getString("star");
								if (starText != null) {
									// Stars color children 1 to star of myorder_about, skipping
									// child 0; for example star 3 sets red_star on children 1, 2
									// and 3.
									int star = Integer.parseInt(starText);
									for (int i = 0; i < star; i++) {
										((ImageView) ((LinearLayout) view
												.findViewById(R.id.myorder_about))
												.getChildAt(i + 1))
												.setBackground(getResources()
														.getDrawable(
																R.mipmap.red_star));
									}
								}
							}
						}
						// getString throws JSONException when remark is missing, which skips
						// everything after it, including initData.
						if (response.getString("remark").equals("null")) {
							beizhu.setText("无");
						} else {
							beizhu.setText(response.getString("remark"));
						}
						delayremark = response.getString("delay_remark");
						arriveTime = response.getString("arrive_time");
						trackNo = response.getString("track_no");
						track_company = response.getString("track_company");
						log_company = response.getString("log_company");
						armatureremark = response.getString("armature_remark");
						situation_video = response.getString("situation_video");
						situation_picture = response
								.getString("situation_picture");

						// 订单信息
						tv_order_info.setVisibility(View.GONE);

						// The order-info and other-info sections are hidden on every successful
						// load, whatever the response holds.
						ly_other_info.setVisibility(View.GONE);
						// initData reads the fields assigned just above, so it must come after
						// them.
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		HttpPostClient hpc = new HttpPostClient(getActivity(),
				"/mobile/workSheet/" + "view", as);
		hpc.execute(map);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a started screen returns request code 10001 with extra result 101, the same result
		// is passed on to the host activity and it finishes, matching the accept path.
		if (requestCode == 10001 && data != null) {
			int result = data.getIntExtra("result", 0);
			if (result == 101) {
				Intent intent = new Intent();
				intent.putExtra("result", 101);
				activity.setResult(10001, intent);
				activity.finish();
			}
		}
	}

	/**
	 * Cuts the address right after the first match of the extension, dropping whatever follows
	 * it. For example, "a/b.jpg?w=1" splits on ".jpg" into "a/b" and "?w=1", and the result is
	 * "a/b.jpg". ".mp4" is checked first, then ".jpg", then ".png". Any other address is returned
	 * unchanged. A null url throws.
	 */
	public static String getImageUrl(String url) {

		if (url.contains(".mp4")) {
			// If the url ends right at the extension, split drops the trailing empty string, yet
			// split[0] still holds the part before it, so the url comes back unchanged.
			String[] split = url.split("\\.mp4");
			url = split[0] + ".mp4";
		} else if (url.contains(".jpg")) {
			String[] split = url.split("\\.jpg");
			url = split[0] + ".jpg";
		} else if (url.contains(".png")) {
			String[] split = url.split("\\.png");
			url = split[0] + ".png";
		}

		return url;
	}

	/**
	 * 获取指定网络视频指定第一帧图片
	 * 
	 * @param uri
	 *            网络视频的地址
	 * @param selectType
	 *            1:视频第一帧（bitmap1），2：图片第一帧（bitmap2）; each worker gets its own
	 */

	private void getNetVideoBitmap(String uri, int selectType) {

		// A new retriever is made for each call and released in finally, whether the frame grab
		// succeeded or threw.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			HashMap<String, String> headers = new HashMap<String, String>();

			// An empty header map is passed with the network address.
			retriever.setDataSource(uri, headers);
			// selectType picks which bitmap field is filled and which message is sent; any value
			// other than 1 or 2 grabs no frame.
			if (selectType == 1) {

				bitmap1 = retriever.getFrameAtTime();
				handler.sendEmptyMessage(10001);
			} else if (selectType == 2) {

				bitmap2 = retriever.getFrameAtTime();
				handler.sendEmptyMessage(10002);
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// release is still called after a failure, freeing the retriever's resources in
				// every case.
				retriever.release();
			} catch (java.io.IOException e) {
				// release() declares IOException since API 29
				e.printStackTrace();
			}
		}
	}

}
