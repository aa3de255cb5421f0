/*
 * Builds a two-page ViewPager whose pages each hold a ListView of three rows, and acts as the row
 * factory for ItemAdapter. The adapter calls back into getView with the row position and a layout
 * id. This fragment inflates that layout and, for the order layouts, fills in a two-digit row
 * number. Every list here is built with the proceeds_list layout, so the other cases only run for
 * adapters given those layout ids.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class InstallProceedsFragment extends BaseFragment{

    public InstallProceedsFragment(){
        super(R.layout.myproceeds);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {

        ViewPager viewPager= (ViewPager) view.findViewById(R.id.item_pager);

        ArrayList<View> items=new ArrayList<>();
        for (int i=0;i<2;i++){
            View item= LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content,null);
            ListView listView= (ListView) item.findViewById(R.id.item_listview);

            // Three identical entries give each page three rows; the row views never read the
            // strings.
            List<String> itemList=new ArrayList<>();
            itemList.add("1");
            itemList.add("1");
            itemList.add("1");
            listView.setAdapter(new ItemAdapter(getActivity(), itemList,this, R.layout.proceeds_list));

            items.add(item);
        }

        BasePageAdapter basePageAdapter=new BasePageAdapter(items,null);

        viewPager.setAdapter(basePageAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));


        PagerTitleStrip pageTitle= (PagerTitleStrip) view.findViewById(R.id.item_pager_title);
        pageTitle.setTextColor(Color.WHITE);

    }

    @Override
    public View getView(int position, int id) {
        View view = null;
        int num;
        switch (id){
            case R.layout.installe_finish:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.installe_finish, null);

                TextView itemNum = (TextView) view.findViewById(R.id.item_content_num);

                // Row numbers are one-based and padded to two digits: position 4 gives 5 and shows
                // 05, while position 11 gives 12 and shows 12.
                num = position + 1;
                itemNum.setText((num < 10 ? "0" + num : num) + "");

                break;
            case R.layout.installing:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.installing, null);

                itemNum = (TextView) view.findViewById(R.id.item_content_num);

                num = position + 1;
                itemNum.setText((num < 10 ? "0" + num : num) + "");

                // The cancel button opens CancelInstallFragment as a centred dialog through
                // OpenDialog.
                view.findViewById(R.id.item_cancel).setOnClickListener(new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER));

                break;
            case R.layout.item_content:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_content, null);

                itemNum = (TextView) view.findViewById(R.id.item_content_num);

                num = position + 1;
                itemNum.setText((num < 10 ? "0" + num : num) + "");
                break;
            case R.layout.proceeds_list:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.proceeds_list, null);
                break;
        }
        return view;
    }
}
