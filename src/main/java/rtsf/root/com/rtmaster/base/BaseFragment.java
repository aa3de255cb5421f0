/*
 * Abstract fragment that inflates the layout id given to its constructor and passes the view to
 * the subclass's initPage. When attached, it stores the host as a BaseActivity and sets the host
 * window to pan mode for the soft keyboard. It carries a page type and a free-form parameter. The
 * getView overloads return null by default and are overridden by list fragments that build rows.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public abstract class BaseFragment extends Fragment {
    /**
     * pageType defaults to 0. OrderListParent hides the cancel button when it is 1 and forwards it
     * as the "cache" bundle value. itemId is the layout resource.
     */
    private int pageType = 0, itemId;// 页面类型, 布局id
    public BaseActivity activity;
    private Object parameter;
    public FragmentCaLLBack callBack;

    /**
     * itemId must be a valid layout resource, because onCreateView inflates it.
     */
    public BaseFragment(int itemId) {
        this.itemId = itemId;
    }

    public BaseFragment(String url) {
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public void setParameter(Object arg) {
        parameter = arg;
    }

    public Object getParameter() {
        return parameter;
    }

    /**
     * Fragment继承方法
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(itemId, container, false);
        initPage(view, savedInstanceState);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses getActivity() instead of the parameter. The cast throws ClassCastException if the
        // host is not a BaseActivity.
        this.activity = (BaseActivity) getActivity();
        // The soft-input mode is set on the host activity's window, so it applies to the whole
        // activity, not only this fragment.
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 子类需要继承的方法
     */
    protected abstract void initPage(View view, Bundle savedInstanceState);

    // 用于子类继承，点击TitleUI的右侧按钮后调用
    public void titleRightClick(View v) {
    }

    public void titleRightClick() {
    }

    public void activityCall() {

    }

    //填充items方法
    public View getView(int pos, int layoutType) {
        // Returns null by default; subclasses that fill list rows override the overload they need.
        return null;
    }

    //填充items方法
    public View getView(int pos, JSONObject data, int layoutType) {
        return null;
    }

    //填充items方法
    public View getView(int position, JSONObject data, int layoutType, int menuType) {
        return null;
    }


}
