/*
 * Launches ShadeActivity for a result, passing the name of a target class and an optional gravity.
 * When a DialogClickLinten callback is set, run and onClick only hand this object to its before
 * method and launch nothing, so the callback can call go itself. Without a callback they launch at
 * once through go. Extras added with addIntent build up on one Intent made in the constructor, so
 * they must be added before go or go2.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import rtsf.root.com.rtmaster.activity.ShadeActivity;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;

public class OpenDialog implements View.OnClickListener{

	private Intent intent;
	private Context context;
	private Fragment frag;
	private Class<?> className;
	/**
	 * Zero means no gravity is sent; any other value goes into the Gravity extra.
	 */
	private int gravity = 0;
	private DialogClickLinten callBack;

	public OpenDialog(Context context,Class<?> className){
		this.context = context;
		this.className = className;
		intent = new Intent(context,ShadeActivity.class);
	}

	public OpenDialog(Context context,Class<?> className,int gravity){
		this.context = context;
		this.className = className;
		this.gravity = gravity;
		intent = new Intent(context,ShadeActivity.class);
	}
	
	public OpenDialog(Context context,Class<?> className,int gravity,DialogClickLinten callBack){
		this.context = context;
		this.className = className;
		this.gravity = gravity;
		this.callBack = callBack;
		intent = new Intent(context,ShadeActivity.class);
	}
	public OpenDialog(Context context,Class<?> className,int gravity,DialogClickLinten callBack,Fragment frag){
		this.context = context;
		this.className = className;
		this.gravity = gravity;
		this.callBack = callBack;
		this.frag = frag;
		intent = new Intent(context,ShadeActivity.class);
	}
	
	public OpenDialog(Context context,Class<?> className,DialogClickLinten callBack){
		this.context = context;
		this.className = className;
		this.callBack = callBack;
		intent = new Intent(context,ShadeActivity.class);
	}

	public OpenDialog(Context context,Class<?> className,DialogClickLinten callBack,Fragment frag){
		this.context = context;
		this.className = className;
		this.callBack = callBack;
		this.frag = frag;
		intent = new Intent(context,ShadeActivity.class);
	}

	/**
	 * The intent is shared for this object's lifetime, so a repeated key overwrites the earlier
	 * value.
	 */
	public void addIntent (String key , String value){
		
		intent.putExtra(key,value);
	}

	@Override
	public void onClick(View v) {
		if(callBack != null){
			callBack.before(this);
		}else{
			go();
		}
	}

	public void run (){
		if(callBack!=null){
			callBack.before(this);
		}else{
			go();
		}
	}

	public void go (){
		// The target class name travels inside a nested Bundle stored under key, not as a plain
		// string extra.
		Bundle bundle = new Bundle();
		bundle.putString("key", className.getName());
		if(gravity!=0){
			intent.putExtra("Gravity", gravity);
		}
		intent.putExtra("key", bundle);
		// Without a fragment the context must be an Activity or the cast fails. With a fragment
		// the request is started from its host activity, so that activity's onActivityResult
		// receives the result.
		if(frag!=null){
			frag.getActivity().startActivityForResult(intent,10001);
		}else{
			((Activity) context).startActivityForResult(intent,10001);
		}
		// Runs right after the launch request returns, before the launched activity delivers any
		// result.
		if(callBack != null){
			callBack.callBack();
		}
	}

	/**
	 * Same as go but with a caller-chosen request code in place of 10001, so results from
	 * different launches can be told apart.
	 */
	public void go2 (int code){
		Bundle bundle = new Bundle();
		bundle.putString("key", className.getName());
		if(gravity!=0){
			intent.putExtra("Gravity", gravity);
		}
		intent.putExtra("key", bundle);
		if(frag!=null){
			frag.getActivity().startActivityForResult(intent,code);
		}else{
			((Activity) context).startActivityForResult(intent,code);
		}
		if(callBack != null){
			callBack.callBack();
		}
	}
}
