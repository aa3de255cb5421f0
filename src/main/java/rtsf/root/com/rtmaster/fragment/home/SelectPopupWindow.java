/*
 * Builds a full-width, focusable popup from the update_sure layout over a translucent dark
 * background. A tap released above the pop_layout panel counts as an outside tap: the listener
 * calls the given ItemOnClick with null and dismisses the popup.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.listen.ItemOnClick;

public class SelectPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPopupWindow(final BaseActivity context,final ItemOnClick itemClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.update_sure, null);

		//设置SelectPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置SelectPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置SelectPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop is the panel's offset inside mMenuView, and getY is relative to that same
				// view. With a panel top of 400, a release at y 250 dismisses the popup, while a
				// release at 600 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
                        itemClick.itemOnClick(null);
                        dismiss();
					}
				}
                //直接返回true,消费所有触摸事件
				return true;
			}
		});

	}

}
