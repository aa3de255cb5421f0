/*
 * Feedback form in which three checkbox views act as a single choice of feedback type, and the
 * title-bar right action submits it. onClick keeps checkedId and type in step, so at most one box
 * shows the checked icon and type is -1 whenever none is chosen. The submit sends the type
 * together with the feedback text and the contact to the feedBack/add path, but will not start
 * while type is -1. A loading overlay shows during the request, and on success the server message
 * appears in a dialog whose button finishes the host activity.
 */
package rtsf.root.com.rtmaster.fragment.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 用户反馈
 */

public class UserBackFragment extends BaseFragment implements View.OnClickListener {
    /**
     * View id of the selected box, or 0 when none is selected; onClick compares it with each box
     * id to decide whether a tap selects, switches or deselects.
     */
    public int checkedId = 0;
    private View view;
    /**
     * Feedback type sent to the server: 1, 2 or 3 for the first, second or third box, and -1 for
     * no selection.
     */
    private int type = -1;

    public UserBackFragment() {

        super(R.layout.setting_user_back);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // Kept so titleRightClick and onClick can find the form views after initPage returns.
        this.view = view;
        View check1 = view.findViewById(R.id.userback_checkbox_1);
        View check2 = view.findViewById(R.id.userback_checkbox_2);
        View check3 = view.findViewById(R.id.userback_checkbox_3);
        check1.setOnClickListener(this);
        check2.setOnClickListener(this);
        check3.setOnClickListener(this);
    }

    @Override
    public void titleRightClick() {//点击事件
        // Only the type is checked; content and contact are sent as typed, empty or not.
        if (type == -1) {
            Toast.makeText(activity, "请选择反馈类型", Toast.LENGTH_LONG).show();
            return;
        }
        EditText content = (EditText) view.findViewById(R.id.back_content);
        EditText mobile = (EditText) view.findViewById(R.id.back_mobile);
        // The filter accepts an insertion only when all of it lies in the CJK ideograph range the
        // pattern names; returning an empty string discards it and returning null keeps it, so
        // typing "138" inserts nothing while a Chinese character goes through.
        InputFilter onlyCn = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern p = Pattern.compile("^[\u4e00-\u9fa5]+$");//[u4E00-u9FA5] : 汉字
                Matcher m = p.matcher(source.toString());//$为结尾
                System.out.println("输入内容" + m.matches());
                if (!m.matches()) return "";//不匹配返回空字符串
                return null;//匹配返回null
            }
        };
        // Filters act on later edits only, so the contact text read below is not changed by this;
        // the filter is installed anew on each submit.
        mobile.setFilters(new InputFilter[]{onlyCn});
        HashMap hashMap = new HashMap();
        try {
            hashMap.put("token", activity.getLoginInfo().getString("token"));
            // type is stored as an Integer, while the other entries are strings.
            hashMap.put("type", type);
            hashMap.put("content", content.getText().toString());
            hashMap.put("contact", mobile.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient client = new HttpPostClient(getActivity(), "/mobile/feedBack/add", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String json) {//httpPost连接服务器成功返回数据，可以在这里接收加载数据
                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        // The dialog is built on the activity held by ActivityCache, and its only
                        // button finishes the host activity, so a successful submit closes the
                        // page once the message is confirmed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCache.getActivity());
                        builder.setMessage(jsonObject.getString("msg"))
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                });
                        builder.create();
                        builder.show();
                    } else {
                        Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        client.execute(hashMap);
    }

    @Override
    public void onClick(View v) {  //点击事件
        // Each case follows the same three steps. Trace: with nothing selected (checkedId 0),
        // tapping box 2 skips the clearing step, selects box 2 and sets type 2. Tapping box 3 then
        // resets box 2's icon and checked state, selects box 3 and sets type 3. Tapping box 3
        // again finds it already selected, so checkedId becomes 0 and type -1.
        switch (v.getId()) {
            case R.id.userback_checkbox_1:
                // Step one: if another box is selected, uncheck it and give it the unchecked icon;
                // there is nothing to clear when no box or this same box is selected.
                if ((checkedId == R.id.userback_checkbox_1) || (checkedId == 0)) {
                } else {//其他项选中时清空其选中状态
                    CheckBox checkBox0 = (CheckBox) view.findViewById(checkedId);
                    checkBox0.setChecked(false);
                    Drawable drawable = getResources().getDrawable(R.mipmap.uncheckbox);
                    checkBox0.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                }
                // Step two: tapping the selected box deselects it and returns early, skipping the
                // selection below.
                if (checkedId == R.id.userback_checkbox_1) {//点击当前选中时
                    checkedId = 0;//取消选中
                    type = -1;
                    CheckBox checkBox = (CheckBox) v;
                    Drawable drawable = getResources().getDrawable(R.mipmap.uncheckbox);
                    checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    return;
                }
                // Step three: record this box, give it the checked icon and set the matching type.
                checkedId = R.id.userback_checkbox_1;
                CheckBox checkBox = (CheckBox) v;
                Drawable drawable = getResources().getDrawable(R.mipmap.checkbox);
                checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                type = 1;
                break;
            case R.id.userback_checkbox_2:
                if (checkedId == R.id.userback_checkbox_2 || (checkedId == 0)) {
                } else {
                    CheckBox checkBox0 = (CheckBox) view.findViewById(checkedId);
                    checkBox0.setChecked(false);
                    Drawable drawable0 = getResources().getDrawable(R.mipmap.uncheckbox);
                    checkBox0.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable0, null, null, null);
                }
                if (checkedId == R.id.userback_checkbox_2) {//点击当前选中时
                    checkedId = 0;//取消选中
                    type = -1;
                    CheckBox checkBox3 = (CheckBox) v;
                    Drawable drawable3 = getResources().getDrawable(R.mipmap.uncheckbox);
                    checkBox3.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable3, null, null, null);
                    return;
                }
                checkedId = R.id.userback_checkbox_2;
                CheckBox checkBox1 = (CheckBox) v;
                Drawable drawable1 = getResources().getDrawable(R.mipmap.checkbox);
                checkBox1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null);
                type = 2;
                break;
            case R.id.userback_checkbox_3:
                if (checkedId == R.id.userback_checkbox_3 || (checkedId == 0)) {
                } else {
                    CheckBox checkBox0 = (CheckBox) view.findViewById(checkedId);
                    checkBox0.setChecked(false);
                    Drawable drawable0 = getResources().getDrawable(R.mipmap.uncheckbox);
                    checkBox0.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable0, null, null, null);
                }
                if (checkedId == R.id.userback_checkbox_3) {//点击当前选中时
                    checkedId = 0;//取消选中
                    type = -1;
                    CheckBox checkBox3 = (CheckBox) v;
                    Drawable drawable3 = getResources().getDrawable(R.mipmap.uncheckbox);
                    checkBox3.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable3, null, null, null);
                    return;
                }
                checkedId = R.id.userback_checkbox_3;
                CheckBox checkBox2 = (CheckBox) v;
                Drawable drawable2 = getResources().getDrawable(R.mipmap.checkbox);
                checkBox2.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable2, null, null, null);
                type = 3;
                break;

        }


    }


}
