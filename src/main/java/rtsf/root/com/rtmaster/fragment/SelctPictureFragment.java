/*
 * Presents a choice sheet and reports the user's pick to the hosting activity through
 * FragmentCaLLBack.onDestroyCall, then finishes that activity; cancel finishes it without
 * reporting.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public class SelctPictureFragment extends BaseFragment implements View.OnClickListener {
    public SelctPictureFragment() {
        super(R.layout.select_picture);
    }

    TextView take_picture, picture_list;

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        take_picture = (TextView) view.findViewById(R.id.take_picture);
        picture_list = (TextView) view.findViewById(R.id.picture_list);
        view.findViewById(R.id.picture_cancel).setOnClickListener(new View.OnClickListener() {//取消事件
            @Override
            public void onClick(View view) {
                SelctPictureFragment.this.activity.finish();
            }
        });
        take_picture.setOnClickListener(this);
        picture_list.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The take_picture button reports 3 when labelled "视频" and 1 otherwise. The picture_list
        // button labelled "照片" only relabels both buttons to "相册" and "拍照"; after that, a second
        // tap on it reports 2.
        switch (v.getId()) {
            case R.id.take_picture://拍照
                if (take_picture.getText().toString().trim().equals("视频")) {
                    callBack.onDestroyCall(3);
                    getActivity().finish();
                } else {
                    callBack.onDestroyCall(1);
                    getActivity().finish();
                }
                break;
            case R.id.picture_list:
                if (picture_list.getText().toString().trim().equals("照片")) {
                    picture_list.setText("相册");
                    take_picture.setText("拍照");
                } else {
                    callBack.onDestroyCall(2);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement FragmentCaLLBack, or this cast throws
        // ClassCastException while attaching.
        callBack = (FragmentCaLLBack) getActivity();
    }
}
