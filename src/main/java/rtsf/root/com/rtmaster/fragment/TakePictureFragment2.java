/*
 * Lets the user choose a picture source. Taking a picture reports 1 and choosing from the album
 * reports 2, through FragmentCaLLBack.onDestroyCall, and then the hosting activity finishes.
 * Cancel finishes the activity without any callback. onAttach casts the hosting activity to
 * FragmentCaLLBack, so a host that does not implement it fails at attach time.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public class TakePictureFragment2 extends BaseFragment implements View.OnClickListener {

	public TakePictureFragment2() {
		super(R.layout.take_picture);
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		View takePic = view.findViewById(R.id.take_picture);
		View ablumPic = view.findViewById(R.id.picture_list);
		View cancel = view.findViewById(R.id.picture_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		takePic.setOnClickListener(this);
		ablumPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.take_picture:          //拍照
				callBack.onDestroyCall(1);
				break;
			case R.id.picture_list:         //相册
				callBack.onDestroyCall(2);
				break;
		}

		// The activity finishes after any click that reaches this method, whether or not a case
		// matched.
		getActivity().finish();

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (FragmentCaLLBack) getActivity();
	}

}
