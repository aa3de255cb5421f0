/*
 * Turns a ViewPager into a two-state title bar. Each page holds three title slots, laid out so
 * that the selected title sits in the middle slot and the other title beside it. Tapping the
 * neighbouring title calls setCurrentItem. The pager's own touch handling is blocked, so page
 * changes come from those taps. Each slot is tagged with its page index, which the click handlers
 * log.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;

public class PageViewTitle {
	
	/**
	 * Builds two title pages in the ViewPager v and returns it. title must hold at least two
	 * entries, because get(0) and get(1) are read.
	 */
	public ViewPager initTile(Context context , View v ,ArrayList<String> title){
		final ViewPager vp = (ViewPager) v;
		LayoutInflater mInflater = LayoutInflater.from(context);
		ArrayList<View> listViews = new ArrayList<View>();
        // Exactly two pages are built, and only get(0) and get(1) are read, so any further titles
        // are ignored.
        for(int i = 0 ; i<2 ; i++)  {
            View viewtop = mInflater.inflate(R.layout.view_page_title, null);  
            TextView title_name_0 = (TextView) viewtop.findViewById(R.id.title_name_0);
            TextView title_name_1 = (TextView) viewtop.findViewById(R.id.title_name_1);
            TextView title_name_2 = (TextView) viewtop.findViewById(R.id.title_name_2);
            // Page 0: left slot blank, first title in the middle, second on the right; tapping the
            // right one moves to page 1.
            if(i==0){
            	title_name_0.setText("");
            	
            	title_name_0.setTag(i);
            	title_name_1.setTag(i);
            	title_name_2.setTag(i);
            	
            	title_name_1.setText(title.get(0));
      	  		title_name_2.setText(title.get(1));
  
      	  		
      	  		title_name_1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping the middle title, already selected, only logs its tag.
						Log.d("", "tag="+arg0.getTag());
					}
				});
      	  		
      	  		title_name_2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Log.d("", "tag="+arg0.getTag());
						vp.setCurrentItem(1);
					}
				});
      	  		
      	  	
            	
            }else{
            	
      	  		// Page 1 mirrors page 0: first title on the left, whose tap returns to page 0,
      	  		// second in the middle, and the right slot blank.
      	  		title_name_0.setTag(i);
      	  		title_name_1.setTag(i);
      	  		title_name_2.setTag(i);
      	  		
      	  		title_name_0.setText(title.get(0));
      	  		title_name_1.setText(title.get(1));
      	  		title_name_2.setText("");
      	  		
      	  		title_name_0.setOnClickListener(new View.OnClickListener() {    			
    				@Override
    				public void onClick(View arg0) {
    					Log.d("", "tag="+arg0.getTag());
    					vp.setCurrentItem(0);
    				}
    			});
      	  		title_name_1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Log.d("", "tag="+arg0.getTag());
						
					}
				});
            }
            listViews.add(viewtop);
		}
        vp.setAdapter(new BasePageAdapter(listViews));
        
        // ViewPager raises limits below 1 to its default of 1, so both pages stay attached.
        vp.setOffscreenPageLimit(0);
        // Gap between the two pages, in pixels, from the page_margin dimension resource.
        vp.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.page_margin));  
	
        // swallow touches so the pager cannot be swiped
        vp.setOnTouchListener(new View.OnTouchListener() {			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes events that reach the pager itself, so swipes cannot
				// scroll it, while taps on child titles still reach their click listeners.
				return true;
			}
		});
		return vp;
	}

}
