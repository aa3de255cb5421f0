/*
 * Builds list rows for the order, settlement and message list fragments and sets up their paged
 * lists. getView picks the row type by menuType: 99 is a settlement detail row, 100 is a system
 * message row, and any other value is an order row inflated from layoutType whose cancel button
 * opens a refuse-order dialog. createTab creates a ListViewPage, chooses its endpoint and
 * arguments from the concrete subclass's simple name, and installs a MenuClick that opens the
 * given detail fragment. mEnuClick is static, so it holds the MenuClick from the most recent
 * createTab call in any instance.
 */
package rtsf.root.com.rtmaster.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.SystemFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BackInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.CancelInstallTypeFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateInfoListFragment;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public abstract class OrderListParent extends BaseFragment {

    /******************** 为列表填充items ********************/
    public static MenuClick mEnuClick;
    /**
     * Detail fragment class from the latest createTab call.
     */
    public Class classes;

    public OrderListParent(int layoutId) {
        super(layoutId);
    }

    //填充items方法
    @Override
    public View getView(int position, JSONObject data, int layoutType, int menuType) {
        View root = null;
        // menuType 99 builds a settlement row. layoutType 1, 2 and 3 fill install, repair and
        // return fields; any other value leaves those fields at their layout defaults.
        if (menuType == 99) {
            try {
                root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_duizhang_item, null);
                TextView title = (TextView) root.findViewById(R.id.text_only);
                TextView text_code = (TextView) root.findViewById(R.id.text_code);
                TextView content_1 = (TextView) root.findViewById(R.id.text_1);
                TextView content_2 = (TextView) root.findViewById(R.id.text_2);
                TextView content_3 = (TextView) root.findViewById(R.id.text_3);
                TextView content_4 = (TextView) root.findViewById(R.id.text_4);
                TextView content_5 = (TextView) root.findViewById(R.id.text_5);
                TextView text_6 = (TextView) root.findViewById(R.id.text_6);
                TextView text_7 = (TextView) root.findViewById(R.id.text_7);
                TextView content_5_title = (TextView) root.findViewById(R.id.text_5_title);
                TextView content_6_title = (TextView) root.findViewById(R.id.text_6_title);
                TextView content_8_title = (TextView) root.findViewById(R.id.text_8_title);
                LinearLayout liner_update = (LinearLayout) root.findViewById(R.id.liner_update);
                // Pads single-digit row numbers to two digits: position 0 gives "01", position 8
                // gives "09", position 9 gives "10".
                String string_00 = (position + 1) + "";
                if (position + 1 < 10) {
                    string_00 = "0" + string_00;
                }
                text_code.setText(string_00 + "");
                title.setText("唯标:" + data.getString("sign"));
                content_1.setText("产品类型:" + data.getString("model"));
                // Any missing key makes getString throw JSONException. It is caught below, so the
                // row is returned partly filled.
                if (data.getString("price_reason").length() >0) {
                    content_8_title.setText("费用变更原因:" + data.getString("price_reason"));
                }else{
                    content_8_title.setText("费用变更原因:无" );
                }
                content_6_title.setText("特殊费用:");
                text_6.setText(data.getString("special_price") + "元");
                content_4.setText("地址:" + data.getString("address"));
                switch (layoutType) {
                case 1:

                    content_5.setText(data.getString("price") + "元");
                    content_2.setText("安装数量:" + data.getString("setup_count"));
                    content_3.setText("安装时间:" + data.getString("setup_time"));
                    text_7.setText("总价:" + data.getString("total_price") + "元");
                    content_5_title.setText("安装费用:");
                    break;
                case 2:

                    content_2.setText("维修数量:" + data.getString("repair_count"));
                    content_3.setText("维修时间:" + data.getString("repair_time"));
                    // For repair rows the total shows special_price, and the update section is
                    // hidden.
                    text_7.setText("总价:" + data.getString("special_price") + "元");
                    liner_update.setVisibility(View.GONE);
                    break;
                case 3:

                    content_5.setText(data.getString("price") + "元");
                    content_2.setText("退货数量:" + data.getString("return_count"));
                    content_3.setText("退货时间:" + data.getString("return_time"));
                    content_5_title.setText("退货费用:");
                    text_7.setText("总价:" + data.getString("total_price") + "元");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (menuType == 100) {
            try {
                root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_system_item, null, false);
                TextView Texview_title = (TextView) root.findViewById(R.id.Texview_title);
                TextView Texview_person = (TextView) root.findViewById(R.id.Texview_person);
                TextView Texview_date = (TextView) root.findViewById(R.id.Texview_date);
                TextView Texview_content = (TextView) root.findViewById(R.id.Texview_content);
                String str = "";
                if (data.getInt("status") == 1) {
                    str = "已读";
                } else {
                    str = "未读";
                }
                Texview_title.setText("标题:" + data.getString("title") + "(" + str + ")");
                Texview_person.setText("发件人:" + data.getString("send_user"));
                Texview_date.setText("时间:" + data.getString("send_time"));
                Texview_content.setText("内容:" + data.getString("content"));
                // Stores the message id on the row as an Integer. This branch catches every
                // Exception, not only JSONException.
                root.setTag(data.getInt("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Rows using the installing layout always wire the cancel button, with no null check
            // and no pageType test.
            if (layoutType == R.layout.installing) {
                root = LayoutInflater.from(getActivity()).inflate(layoutType, null, false);
                TextView tag = (TextView) root.findViewById(R.id.item_content_num);
                String string_0 = (position + 1) + "";
                if (position + 1 < 10) {
                    string_0 = "0" + string_0;
                }
                tag.setText(string_0 + "");
                View cancel = root.findViewById(R.id.item_cancel);
                // before() fills the dialog's extras and then calls go.go(). data and menuType are
                // captured from the enclosing call.
                cancel.setOnClickListener(new OpenDialog(getActivity(), CancelInstallTypeFragment.class, Gravity.CENTER, new DialogClickLinten() {
                    @Override
                    public void callBack() {
                    }

                    @Override
                    public void before(OpenDialog go) {
                        try {
                            // Needs login info set on the host activity before the click happens.
                            go.addIntent("token", activity.getLoginInfo().getString("token"));
                            go.addIntent("itemId", data.getString("id"));  // 拒单业务id
                            // menuType 0, 1 and 2 select the setup, workSheet and returnGoods
                            // refuse endpoints. Any other value adds neither menuType nor postUrl.
                            switch (menuType) {
                            case 0:
                                go.addIntent("menuType", "0"); // 1：维修 2退货
                                go.addIntent("postUrl", "/mobile/setup/refuseOrder");
                                break;
                            case 1:
                                go.addIntent("menuType", "1"); // 1：维修 2退货
                                go.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
                                break;
                            case 2:
                                go.addIntent("menuType", "2"); // 1：维修 2退货
                                go.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        go.go();
                    }


                }));
                try {
                    // The row's order id is kept as the tag of the number TextView.
                    tag.setTag(data.getString("id"));
                    TextView item_content_review = (TextView) root.findViewById(R.id.item_status);
                    TextView content_1 = (TextView) root.findViewById(R.id.item_content_1);
                    content_1.setText("产品型号: " + data.getString("model"));
                    TextView content_2 = (TextView) root.findViewById(R.id.item_content_2);
                    String name = "";
                    // isNull is true for an absent key and for JSON null; both leave the name
                    // empty.
                    if (!data.isNull("name")) {
                        name = data.getString("name");
                    }
                    // Install rows read the review state from is_comment_format; repair and return
                    // rows read it from is_comment. The status view is optional in the layout.
                    switch (menuType) {
                    case 0:
                        if (item_content_review != null) {
                            setTextData(data, "is_comment_format", item_content_review);
                        }
                        content_2.setText("安装需求人: " + name);
                        break;
                    case 1:
                        if (item_content_review != null) {
                            setTextData(data, "is_comment", item_content_review);
                        }
                        content_2.setText("维修需求人: " + name);
                        break;
                    case 2:
                        if (item_content_review != null) {
                            setTextData(data, "is_comment", item_content_review);
                        }
                        content_2.setText("退货需求人: " + name);
                    }
                    TextView content_3 = (TextView) root.findViewById(R.id.item_content_3);
                    content_3.setText("发布时间: " + data.getString("create_time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Generic order row; unlike the installing layout, it tolerates a missing cancel
                // button.
                root = LayoutInflater.from(getActivity()).inflate(layoutType, null);
                TextView tag = (TextView) root.findViewById(R.id.item_content_num);
                String string_0 = (position + 1) + "";
                if (position + 1 < 10) {
                    string_0 = "0" + string_0;
                }
                tag.setText(string_0 + "");
                View cancel = root.findViewById(R.id.item_cancel);
                if (cancel != null) {
                    // Page type 1 hides the cancel button instead of wiring the refuse dialog.
                    if (getPageType() == 1) {
                        cancel.setVisibility(View.GONE);
                    } else {
                        cancel.setOnClickListener(new OpenDialog(getActivity(), CancelInstallTypeFragment.class, Gravity.CENTER, new DialogClickLinten() {
                            @Override
                            public void callBack() {
                            }

                            @Override
                            public void before(OpenDialog go) {
                                try {
                                    go.addIntent("token", activity.getLoginInfo().getString("token"));
                                    go.addIntent("itemId", data.getString("id"));  // 拒单业务id
                                    switch (menuType) {
                                    case 0:
                                        go.addIntent("menuType", "0"); // 1：维修 2退货
                                        go.addIntent("postUrl", "/mobile/setup/refuseOrder");
                                        break;
                                    case 1:
                                        go.addIntent("menuType", "1"); // 1：维修 2退货
                                        go.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
                                        break;
                                    case 2:
                                        go.addIntent("menuType", "2"); // 1：维修 2退货
                                        go.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                go.go();
                            }
                        }));
                    }
                }

                try {
                    tag.setTag(data.getString("id"));

                    TextView item_content_review = (TextView) root.findViewById(R.id.item_status);
                    TextView content_1 = (TextView) root.findViewById(R.id.item_content_1);
                    content_1.setText("产品型号: " + data.getString("model"));
                    TextView content_2 = (TextView) root.findViewById(R.id.item_content_2);
                    String name = "";
                    if (!data.isNull("name")) {
                        name = data.getString("name");
                    }
                    switch (menuType) {
                    case 0:
                        if (item_content_review != null) {
                            setTextData(data, "is_comment_format", item_content_review);
                        }
                        content_2.setText("安装需求人: " + name);
                        break;
                    case 1:
                        if (item_content_review != null) {
                            setTextData(data, "is_comment", item_content_review);
                        }
                        content_2.setText("维修需求人: " + name);
                        break;
                    case 2:
                        if (item_content_review != null) {
                            setTextData(data, "is_comment", item_content_review);
                        }
                        content_2.setText("退货需求人: " + name);
                    }
                    TextView content_3 = (TextView) root.findViewById(R.id.item_content_3);
                    content_3.setText("发布时间: " + data.getString("create_time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return root;
    }

    private void setTextData(JSONObject data, String key, TextView item_content_review) {
        try {
            // Only the exact value "未评论" shows the pending label and color; any other value counts
            // as reviewed. A missing key is caught and leaves the view unchanged.
            if (data.getString(key).equals("未评论")) {
                item_content_review.setText("待评论");
                item_content_review.setTextColor(getResources().getColor(R.color.c_f9516c));
            } else {
                item_content_review.setText("已评论");
                item_content_review.setTextColor(getResources().getColor(R.color.c_FF00A5FF));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * MyOrderInfoListFragment and SystemFragment build the page with tabType; all others use type.
     * These first checks use contains on the simple name, while the URL selection below uses
     * equals.
     */
    protected ListViewPage createTab(XListView list, PtrClassicFrameLayout pcfl, Class fragment, int tabType, int type) {
        ListViewPage page = null;
        this.classes = fragment;
        if (getClass().getSimpleName().contains("MyOrderInfoListFragment")) {
            page = new ListViewPage(activity, list, pcfl, this, tabType);
        } else if (getClass().getSimpleName().contains("SystemFragment")) {
            page = new ListViewPage(activity, list, pcfl, this, tabType);
        } else {
            page = new ListViewPage(activity, list, pcfl, this, type);
        }

        MenuClick listParent = null;

        // MyOrderInfoListFragment gets no MenuClick, so listParent stays null for it.
        if (!getClass().getSimpleName().contains("MyOrderInfoListFragment")) {
            // Also written to the static field, which is shared by all instances; the last call
            // wins.
            listParent = mEnuClick = new MenuClick(activity, fragment, new MenuClickListener() {
                @Override
                public void callBack() {

                }
                @Override
                public void before(MenuClick go) {
                    // Before navigating, the current pageType is passed as the "cache" bundle
                    // entry.
                    go.addBundle("cache", getPageType());
                    go.go(null);
                }


            });
        }

        // For the three order lists, the menu button is titled "拒单" only when the detail class
        // matches the list's own detail fragment. The endpoint is set with tabType and a null
        // third argument.
        if (getClass().getSimpleName().equals(InstallInfoListFragment.class.getSimpleName())) {
            if (fragment.getName().equals(InstallDetailFragment.class.getName())) {
                listParent.setButtonTitle("拒单");
            }
            page.setPostUrl("/mobile/setup/lists", tabType, null);
        } else if (getClass().getSimpleName().equals(UpdateInfoListFragment.class.getSimpleName())) {

            if (fragment.getName().equals(UpdateDetailFragment.class.getName())) {
                listParent.setButtonTitle("拒单");
            }
            page.setPostUrl("/mobile/workSheet/lists", tabType, null);

        } else if (getClass().getSimpleName().equals(BackInfoListFragment.class.getSimpleName())) {

            if (fragment.getName().equals(BackDetailFragment.class.getName())) {
                listParent.setButtonTitle("拒单");
            }
            page.setPostUrl("/mobile/returnGoods/lists", tabType, null);

        } else if (getClass().getSimpleName().equals(MyOrderInfoListFragment.class.getSimpleName())) {
            // Tabs 1–3 pass the tab number as both arguments. Any other tab sets no URL.
            switch (tabType) {
            case 1:
                page.setPostUrl("/mobile/incomeHistory/chargeList", 1, 1);
                break;
            case 2:
                page.setPostUrl("/mobile/incomeHistory/chargeList", 2, 2);
                break;
            case 3:
                page.setPostUrl("/mobile/incomeHistory/chargeList", 3, 3);
                break;
            }
        } else if (getClass().getSimpleName().equals(SystemFragment.class.getSimpleName())) {
            // Tab 1 maps to 0 and tab 2 maps to 1, with the fragment's simple name as the third
            // argument. Other tabs set no URL.
            switch (tabType) {
            case 1:
                page.setPostUrl(ListViewPage.MessageUrl + "/api/message", 0, SystemFragment.class.getSimpleName());
                break;
            case 2:
                page.setPostUrl(ListViewPage.MessageUrl + "/api/message", 1, SystemFragment.class.getSimpleName());
                break;
            default:
                break;
            }
        }
        // Set only for a non-null detail class. For MyOrderInfoListFragment the listener passed is
        // null.
        if (fragment != null) {
            list.setOnItemClickListener(listParent);
        }
        return page;
    }


}
