/*
 * Collects a front and a back picture, uploads each one to get a server id, and then saves both
 * ids in one request. bind points the two image views at a picture-source dialog. If the activity
 * cache holds a content uri, bind also uploads that image as the front picture. submitPhoto posts
 * a bitmap and stores the returned id in front_picture or back_picture, chosen by the view id it
 * receives as type. The confirm button checks that both ids are set, posts them with the intent's
 * token, and finishes the activity after a successful save.
 */
package rtsf.root.com.rtmaster.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.home.UpdatePhotoFragment2;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class ShowPhotoFragment extends UpdatePhotoFragment2 {

	private View view;
	private Uri imagePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp.jpg"));
	private int UserCode = 101;

	/**
	 * Server ids returned by the upload endpoint. Each stays null until that side's upload replies
	 * with status 1, and the confirm button refuses to submit while either one is null.
	 */
	private String back_picture;
	private String front_picture;
	/**
	 * File path of a picture that bind shows in the first view. Only the second constructor sets
	 * it.
	 */
	private String path;

	public ShowPhotoFragment() {
		super(R.layout.menu_photo_show);
	}

	public ShowPhotoFragment(String path) {
		super(R.layout.menu_photo_show);
		this.path = path;
	}

	@Override
	protected void initPage(final View view, Bundle savedInstanceState) {
		this.view = view;
		bind(view);
		sure(view);
	}

	protected void bind(final View view) {
		final ImageView first = (ImageView) view.findViewById(R.id.photo_first);
		final ImageView second = (ImageView) view.findViewById(R.id.photo_second);
		// A picture given by path is only displayed, not uploaded, so front_picture stays null
		// until the user picks a picture through the dialog.
		if (path != null && path != "") {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			first.setImageBitmap(bitmap);
		}
		// The dialog is opened with request code 2020. callBack stores this view in the inherited
		// clickView, which records the side a picked picture belongs to.
		first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment2.class, new DialogClickLinten() {
			@Override
			public void before(OpenDialog openDialog) {
				openDialog.go2(2020);
			}

			@Override
			public void callBack() {
				clickView = first;
			}
		}));
		// Same as the first view, but with request code 2021 and the back side.
		second.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment2.class, new DialogClickLinten() {
			@Override
			public void before(OpenDialog openDialog) {
				openDialog.go2(2021);
			}

			@Override
			public void callBack() {
				clickView = second;
				Log.i(TAG, clickView.getClass().toString());
			}
		}));

		// The first cache entry is read as a content uri string, and that image is uploaded as the
		// front picture. The cache is cleared after one attempt, even when opening or decoding the
		// image threw IOException.
		if (activity.getCache() != null) {
			List<Object> cache = activity.getCache();
			if (cache.size() > 0) {
				String uri = (String) cache.get(0);
				try {
					InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri));
					Bitmap loadedImage = BitmapFactory.decodeStream(in);
					in.close();
					// This popup covers only the synchronous thumbnail step, and submitPhoto opens
					// its own popup for the upload.
					final BackgroundDarkPopupWindow backgroundDarkPopupWindow = DialogUtil.openLoading(activity, view);
					// extractThumbnail scales the image to cover 1080x1920 and center-crops the
					// rest. For example, a 3000x4000 image is scaled by max(0.36, 0.48) = 0.48 to
					// 1440x1920, and then 180 px are cut from each side.
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(loadedImage, 1080, 1920);
					backgroundDarkPopupWindow.dismiss();
					// The view id serves as the type, which sends the returned id into
					// front_picture.
					submitPhoto(bitmap, first.getId());

				} catch (IOException er) {
					er.printStackTrace();
				}
			}
			activity.clearCache();
		}

	}

	protected void sure(final View view) {
		final View sure = view.findViewById(R.id.photo_sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The front side is checked first, so when both are missing only the front toast
				// shows.
				if (front_picture == null) {
					Toast.makeText(getActivity(), "请上传正面照", Toast.LENGTH_LONG).show();
					return;
				}
				if (back_picture == null) {
					Toast.makeText(getActivity(), "请上传反面照", Toast.LENGTH_LONG).show();
					return;
				}
				// The button is disabled so that a second tap cannot send a duplicate save. A
				// refused or unreadable reply enables it again for another try.
				sure.setEnabled(false);
				// The token comes from the intent that started the hosting activity, the same
				// source that submitPhoto uses.
				params.put("token", activity.getIntent().getStringExtra("token"));
				params.put("front_picture", front_picture);
				params.put("back_picture", back_picture);
				final BackgroundDarkPopupWindow backgroundDarkPopupWindow = DialogUtil.openLoading(activity, view);
				new HttpPostClient(getActivity(), "/mobile/mechanic/saveCardPicture", new AsyncTaskResult() {
					@Override
					public void httpServiceResult(String result) {
						try {
							// The popup is dismissed before parsing, so it also closes when the
							// reply is not valid JSON.
							backgroundDarkPopupWindow.dismiss();
							JSONObject obj = new JSONObject(result);
							// Status 1 means the save succeeded. The button stays disabled while
							// the inherited handler finishes the activity 2000 ms later.
							if (obj.getInt("status") == 1) {
								Toast toast = Toast.makeText(getActivity(), "您的数据已经成功上传，客服会在3天的审核联系你，请注意来电", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										activity.finish();
									}
								}, 2000);
							} else {
								sure.setEnabled(true);
								Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							sure.setEnabled(true);
							e.printStackTrace();
						}
					}
				}).execute(params);
			}
		});
	}

	@Override
	protected void submitPhoto(Bitmap bitmap, final int type) {
		final BackgroundDarkPopupWindow backgroundDarkPopupWindow = DialogUtil.openLoading(activity, view);
		HttpPostClient post = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {
			@Override
			public void httpServiceResult(String result) {
				try {
					backgroundDarkPopupWindow.dismiss();
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 1) {
						switch (type) {
							case R.id.photo_first:
								front_picture = obj.getJSONObject("data").getString("id");
								break;
							case R.id.photo_second:
								back_picture = obj.getJSONObject("data").getString("id");
								break;
							default:
						}
					}
					Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The bitmap is sent under the field name "file", with the intent's token as the only form
		// parameter.
		post.addFile("file", bitmap);
		String token = activity.getIntent().getStringExtra("token");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		post.execute(params);
	}

	/**
	 * 权限处理
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 1 opens the camera and code 2 opens the gallery, with the superclass's request code
		// and listener that take the picture. Either action runs only when the first requested
		// permission was granted.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera(999);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openPic();
				}
				break;
			default:
		}
	}


	@Override
	protected boolean requestCameraPermission(int tap) {
		// CAMERA and storage write are checked and requested together under the caller's code. A
		// false return means the action has to wait for onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, tap);
			return false;
		}
		return true;
	}


	/**
	 * imageView自适应
	 */
	public void setImageViewMathParent(Activity activity, ImageView imageView, Bitmap bitmap) {
		DisplayMetrics dm = new DisplayMetrics();
		//读取屏幕的大小
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float bitmapScale = (float) dm.widthPixels / bitmap.getWidth();

		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		para.width = dm.widthPixels;
		para.height = (int) (bitmap.getHeight() * bitmapScale);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(para);
		imageView.setImageBitmap(bitmap);
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
