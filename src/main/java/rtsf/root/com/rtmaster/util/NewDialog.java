/*
 * Shows a confirmation or single-button message dialog from one layout, where an integer code
 * given at construction picks which parts of that layout are shown and wired. Constructors only
 * store strings and the code. The views are looked up and filled in initView, which onCreate runs
 * after the layout is set, so text must be supplied before the dialog is first shown. Button taps
 * go to an OnCloseListener with a flag that is true only for the submit button. The dialog never
 * dismisses itself on a tap, so the listener gets the dialog to close it.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;

public class NewDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Layout selector read in initView: 101 shows two buttons, 102 one button, and 103 and 104
	 * hide the button bar. Any other value finds the views but sets no text or listeners.
	 */
	private int code ;
	private String content;
	private String title;
	private TextView contentTxt;
	private TextView titleTxt;
	private TextView submitTxt;
	private TextView cancelTxt;
	private TextView onlyTxt;
	private View view;
	private LinearLayout linearLayout;
	/**
	 * Under 101 left labels the cancel button, and under 102 it labels the single button.
	 */
	private String left;
	private String negativeName;
	private String positiveName;
	/**
	 * Labels the submit button under 101; only the eight-argument constructor stores it.
	 */
	private String right;
	private OnCloseListener listener;
	private String waitString;
	/**
	 * 
	 * @param context	上下文
	 * @param theme	主题
	 * @param code	标识符  不同的code不同的布局不同的返回  101确认框 102单按钮对话框
	 * @param title	标题
	 * @param content	内容
	 * @param left		确定 按钮
	 * @param listener	点击事件
	 */
	public NewDialog(Context context, int theme, int code, String title,
					 String content, String left, OnCloseListener listener) {
		super(context, theme);
		this.title = title;
		this.content = content;
		this.listener = listener;
		this.left = left;
		this.code = code;
	}

    public NewDialog(Context context, int theme, int code, String content,String title,
                     String left, String right, OnCloseListener listener) {
        // Takes content before title, the reverse of the seven-argument constructor, so arguments
        // must be passed in this order.
        super(context, theme);
        this.content = content;
        this.listener = listener;
        this.title = title;
        this.left = left;
        this.right = right;
        this.code = code;
    }
    public NewDialog(Context context, int theme, int code, String waitString) {
        super(context, theme);
        this.code = code;
        this.waitString = waitString;
    }

    protected NewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public NewDialog(Context context, int theme, String content) {
		super(context, theme);
		this.content = content;
	}
	
	public  NewDialog setTitle(String title){
		this.title = title;
		return this;
	}
	
	public  NewDialog setPositiveButton(String text){
		positiveName = text;
		return this;
	}
	
	public  NewDialog setNegativeButton(String text){
		negativeName = text;
		return this;
	}

	/**
	 * For codes 101 and 102 initView replaces this with the layout's dialog_view, so a view set
	 * here is kept only for other codes.
	 */
	public  NewDialog setview(View view){
		this.view = view;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dialog);
		// Touches outside the window do not cancel the dialog; under 103 and 104 no button is
		// shown, so closing is left to the back key or to code holding the dialog.
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		contentTxt = (TextView) findViewById(R.id.content);
		titleTxt = (TextView) findViewById(R.id.title);
		submitTxt = (TextView) findViewById(R.id.submit);
		cancelTxt = (TextView) findViewById(R.id.cancel);
		linearLayout = (LinearLayout) findViewById(R.id.layout_photo_dialog);
		onlyTxt = (TextView) findViewById(R.id.button_only_choose);

		// Views are already looked up above, so every case can reach them, but only the matching
		// case wires clicks or sets text.
		switch (code) {
			case 101 :
				submitTxt.setOnClickListener(this);
				cancelTxt.setOnClickListener(this);
				view = findViewById(R.id.dialog_view);
				contentTxt.setText(content);
				cancelTxt.setText(left);
				submitTxt.setText(right);
				titleTxt.setText(title);
				break;
			case 102:
				// The two-button pair is hidden and the single button takes its place, wired to
				// the same onClick.
				submitTxt.setVisibility(View.GONE);
				cancelTxt.setVisibility(View.GONE);
				onlyTxt.setVisibility(View.VISIBLE);
				onlyTxt.setOnClickListener(this);
				view = findViewById(R.id.dialog_view);
                onlyTxt.setText(left);
				contentTxt.setText(content);
				titleTxt.setText(title);

				break;
			// 103 and 104: no buttons, the button bar is hidden
			case 103:
				linearLayout.setVisibility(View.GONE);
				break;
			case 104:
				linearLayout.setVisibility(View.GONE);


				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The cancel and single-button cases both report false, so the flag alone cannot tell them
		// apart; taps on any other id are ignored.
		switch (v.getId()) {
			case R.id.button_only_choose:
				if (null != listener) {
					listener.onClick(this, false);
				}
				break;
			case R.id.cancel:
				if (null != listener) {
					listener.onClick(this, false);
				}
				break;
			case R.id.submit:
				if (null != listener) {
					listener.onClick(this, true);
				}
				break;
		}
	}
	
	/**
	 * Receives the dialog itself, so the implementation decides whether and when to dismiss it.
	 */
	public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
