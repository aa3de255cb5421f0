/*
 * PagerAdapter over a list of prebuilt views. Each page adds its view to the container when
 * instantiated and removes it when destroyed. An optional parallel list supplies the page titles.
 */
package rtsf.root.com.rtmaster.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BasePageAdapter extends PagerAdapter {

    /**
     * getCount and the item methods dereference this list, so it must be supplied through a
     * constructor before the adapter is used.
     */
    private ArrayList<View> viewLists;

    private ArrayList<String> titles;


    public View getView(int pos){
        return viewLists.get(pos);
    }

    public BasePageAdapter(){}

    public BasePageAdapter(ArrayList<View> viewLists){
        this.viewLists=viewLists ;
    }

    public BasePageAdapter(ArrayList<View> viewLists, ArrayList<String> titles){
        this.viewLists=viewLists;
        this.titles=titles;
    }

    public ArrayList<String> getTitles(){
        return titles;
    }
    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View arg0,Object arg1){
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return  arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // A view cannot be added while it still has a parent; destroyItem removes it so it can be
        // added again later.
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object){
        container.removeView(viewLists.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional. When present, the list needs an entry for each position in
        // viewLists.
        if(titles != null) {
            return titles.get(position);
        }else{
            return null;
        }

    }
}
