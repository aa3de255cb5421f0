/*
 * Collects a profile (user name, address, ID card number and one or more service areas), submits
 * it to the completeInfo endpoint, and then moves on to PhotoFragment. add builds the first area
 * row and wires its add button to append more rows, each tagged with a random UUID. Tapping a
 * row's province or city opens AddressSelector through OpenDialog. The selector's result arrives
 * in onActivityResult, which writes the labels into the row held in profile and stores the area
 * JSON in serviceObject under that row's tag. next validates the text fields, turns serviceObject
 * into the service_area array, posts everything, and navigates only when the server answers with
 * status 1.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class ProfileFragment extends BaseFragment {

    public ProfileFragment() {
        super(R.layout.menu_profile);
    }

    private View view;

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        add(view);
        next(view);
    }

    protected void add(View view) {
        this.view = view;
        final LinearLayout areaLayout = (LinearLayout) view.findViewById(R.id.profile_area);
        final LayoutInflater factory = LayoutInflater.from(this.getActivity());
        // The loop runs once, so the page starts with exactly one area row; further rows come only
        // from its add button.
        for (int i = 0; i < 1; i++) {
            final View area = factory.inflate(R.layout.menu_profile_area, null);
            // The random UUID tag is the row's key in serviceObject, so each row's selection is
            // stored and looked up independently of its position in areaLayout.
            area.setTag(UUID.randomUUID().toString());
            int index = areaLayout.indexOfChild(area);
            areaLayout.addView(area);
            ImageView add = (ImageView) area.findViewById(R.id.profile_add_area);

            TextView province = (TextView) area.findViewById(R.id.profile_province);
            TextView city = (TextView) area.findViewById(R.id.profile_city);
            // One OpenDialog serves both the province and the city text of this row, so tapping
            // either one opens the same AddressSelector.
            OpenDialog dialog = new OpenDialog(this.getActivity(), AddressSelector.class, new DialogClickLinten() {
                @Override
                public void before(OpenDialog dialog) {
                    // When the row already has a stored area, its JSON is passed as the "selected"
                    // extra; a row that was never chosen sends no extra.
                    if (!serviceObject.isNull((String) area.getTag())) {
                        try {
                            dialog.addIntent("selected", serviceObject.getJSONObject((String) area.getTag()).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // go is called only after the extra is added; before must reach this call or
                    // the selector is not opened.
                    dialog.go();

                }

                @Override
                public void callBack() {
                    // Remembers this row as the target for the next selector result, which
                    // onActivityResult reads through profile.
                    profile = area;
                }
            });
            province.setOnClickListener(dialog);
            city.setOnClickListener(dialog);

            // Each tap appends a new row at the end of areaLayout, with its own UUID tag and its
            // own dialog, built the same way as the first row.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View area = factory.inflate(R.layout.menu_profile_area, null);
                    area.setTag(UUID.randomUUID().toString());
                    OpenDialog dialog = new OpenDialog(ProfileFragment.this.getActivity(), AddressSelector.class, new DialogClickLinten() {
                        @Override
                        public void before(OpenDialog dialog) {
                            if (!serviceObject.isNull((String) area.getTag())) {
                                try {
                                    dialog.addIntent("selected", serviceObject.getJSONObject((String) area.getTag()).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            dialog.go();
                        }

                        @Override
                        public void callBack() {
                            profile = area;
                        }
                    });
                    TextView province = (TextView) area.findViewById(R.id.profile_province);
                    TextView city = (TextView) area.findViewById(R.id.profile_city);
                    province.setOnClickListener(dialog);
                    city.setOnClickListener(dialog);
                    // The add icon of an appended row is reused as its delete button by swapping
                    // the drawable, so only the first row can add rows and only appended rows can
                    // be removed.
                    ImageView delete = (ImageView) area.findViewById(R.id.profile_add_area);
                    delete.setImageDrawable(getResources().getDrawable(R.mipmap.btn_del));
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The map entry is removed together with the row, so a deleted area is
                            // not sent.
                            serviceObject.remove((String) area.getTag());
                            areaLayout.removeView(area);
                        }
                    });
                    areaLayout.addView(area);
                }
            });
        }
    }

    protected void next(View view) {
        View nextView = view.findViewById(R.id.profile_next);
        nextView.setOnClickListener(new MenuClick(this.getActivity(), PhotoFragment.class, new MenuClickListener() {
            @Override
            public void callBack() {
                ProfileFragment.this.getActivity().finish();
            }

            @Override
            public void before(final MenuClick menuClick) {
                // The token comes from the hosting activity's intent; it is both forwarded to the
                // next page and sent with the request.
                String token = activity.getIntent().getStringExtra("token");
                menuClick.addIntent("token", token);
                ClearEditView userNameView = (ClearEditView) view.findViewById(R.id.username);
                String userName = userNameView.getText().toString();
                // Each check shows an error on its field and returns without calling go, so the
                // page stays open until all fields pass. The fields are checked in order: user
                // name, address, then ID number.
                if (userName == null || "".equals(userName)) {
                    userNameView.showError(getResources().getDrawable(R.drawable.error_editsharp), "用户名不能为空");
                    return;
                }
                ClearEditView addressView = (ClearEditView) view.findViewById(R.id.address);
                String address = addressView.getText().toString();
                if (address == null || "".equals(address)) {
                    addressView.showError(getResources().getDrawable(R.drawable.error_editsharp), "地址不能为空");
                    return;
                }
                ClearEditView idcardView = (ClearEditView) view.findViewById(R.id.idcard);
                String idcard = idcardView.getText().toString();
                if (idcard == null || "".equals(idcard)) {
                    idcardView.showError(getResources().getDrawable(R.drawable.error_editsharp), "身份证不能为空");
                    return;
                }
                // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X. For
                // example, seventeen digits plus "X" passes, while a trailing lowercase "x" or 16
                // digits fails.
                if (!idcard.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
                    idcardView.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入正确身份证");
                    return;
                }
                HashMap<String, String> parm = new HashMap<>();
                parm.put("token", token);
                parm.put("username", userName);
                parm.put("address", address);
                parm.put("id_number", idcard);
                // The areas sent are those of the rows on screen, one per row.
                service_area = new JSONArray();
                // serviceObject.names() is null when the map is empty, so these checks leave
                // service_area as an empty array and "[]" is sent.
                if (serviceObject != null&&serviceObject.names()!=null&&serviceObject.names().length() > 0) {
                    JSONArray jsonArray = serviceObject.names();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // The names come from the map itself, so getJSONObject fails only if a
                            // value is not an object; such an entry is skipped and its trace is
                            // logged.
                            service_area.put(serviceObject.getJSONObject(jsonArray.getString(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                parm.put("service_area", service_area.toString());
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(ProfileFragment.this.activity, view);
                new HttpPostClient(ProfileFragment.this.getActivity(), "/mobile/mechanic/completeInfo", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The loading popup is dismissed before parsing, so it closes even
                            // when the response is not valid JSON.
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status 1 moves on to PhotoFragment; any other status shows the
                            // server's msg and keeps the form open.
                            if (jsonObject.getInt("status") == 1) {
                                menuClick.go();
                            } else {
                                Toast.makeText(ProfileFragment.this.activity, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(parm);
            }
        }));
    }

    /**
     * The areas of the last submit, built from serviceObject.
     */
    private JSONArray service_area = new JSONArray();
    /**
     * Maps each row's UUID tag to its chosen area object, which holds province, city_name, city
     * and, for three-level results, district.
     */
    private JSONObject serviceObject = new JSONObject();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10001 is handled; any other result leaves the rows and serviceObject
        // unchanged.
        if (resultCode == 10001) {
            JSONObject object = new JSONObject();
            // The list holds the province, then the city, then a district when one is present;
            // list.get(1) is read unconditionally, so at least two entries are expected.
            List<String> list = data.getStringArrayListExtra("result");
            TextView province = (TextView) profile.findViewById(R.id.profile_province);
            province.setText(list.get(0));
            TextView city = (TextView) profile.findViewById(R.id.profile_city);
            try {
                object.put("province", list.get(0));
                object.put("city_name", list.get(1));
                // With two entries, city is entry 1. With three entries where province and city
                // are equal, as in ["A","A","D"], the district "D" becomes city and is shown;
                // otherwise, as in ["P","C","D"], city is "C". city_name always keeps entry 1.
                if (list.size() == 2) {
                    object.put("city", list.get(1));
                    city.setText(list.get(1));
                } else {
                    object.put("district", list.get(2));
                    if (list.get(0).equals(list.get(1))) {
                        object.put("city", list.get(2));
                        city.setText(list.get(2));
                    } else {
                        object.put("city", list.get(1));
                        city.setText(list.get(1));
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // put replaces any earlier selection stored under the same row tag, so reselecting
                // a row keeps only one entry for it.
                serviceObject.put((String) profile.getTag(), object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The row that the next selector result belongs to; it is set by the dialog callbacks and read
     * in onActivityResult.
     */
    public View profile = null;
}
