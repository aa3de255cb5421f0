/*
 * Shows three linked wheels for choosing a province, city and district, filled from LoadProvinces,
 * LoadCities and LoadDistricts. Choosing a province reloads the city wheel, which in turn reloads
 * the district wheel, each time with the ID of the centred item. An optional "selected" JSON extra
 * on the host activity's intent preselects matching names on every reload. Confirming sends the
 * centred names to the host activity through the FragmentCaLLBack set in onAttach and then
 * finishes the activity; cancelling only finishes it.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.WheelView;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;
import rtsf.root.com.rtmaster.listen.WheelViewOnScroll;
import rtsf.root.com.rtmaster.util.LoadCities;
import rtsf.root.com.rtmaster.util.LoadDistricts;
import rtsf.root.com.rtmaster.util.LoadProvinces;

public class AddressSelector extends BaseFragment {
    private WheelView provinceView, cityView, areaView;
    /**
     * Names to preselect, under the keys province, city_name and district; it stays empty when the
     * extra is missing or fails to parse, so every wheel then starts at its first item.
     */
    private JSONObject selected = new JSONObject();

    public AddressSelector() {
        super(R.layout.selector_address);
    }

    @Override
    protected void initPage(final View view, Bundle savedData) {
        initSelector(view);
    }

    protected void initSelector(final View view) {
        if (activity.getIntent().hasExtra("selected")) {
            String oldAdd = activity.getIntent().getStringExtra("selected");
            try {
                selected = new JSONObject(oldAdd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        provinceView = (WheelView) view.findViewById(R.id.wheel_provnice);
        cityView = (WheelView) view.findViewById(R.id.wheel_provnice_name);
        areaView = (WheelView) view.findViewById(R.id.wheel_city);
        HashMap<String, HashMap<String, String>> provin = LoadProvinces.getProvinces(getActivity());
        // pos ends as the index of the last province whose name matches the saved one, counted in
        // the HashMap's key-set order, which is also the order in which items are added.
        int pos = 0, index = 0;
        if (provin != null && !provin.isEmpty()) {
            for (String key : provin.keySet()) {
                HashMap<String, String> data = provin.get(key);
                if(selected.has("province")){
                    try {
                        if(data.get("ProvinceName").equals(selected.getString("province"))){
                            pos = index;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                provinceView.addData(data.get("ProvinceName"), data);
                index++;
            }
        }
        // With no saved province or no match, pos stays 0 and the first added province is centred.
        provinceView.setCenterItem(pos);
        provinceView.setTextColor(getResources().getColor(R.color.c_c8000000));
        // Each scroll reloads the city wheel, and through it the district wheel, for the newly
        // centred province.
        provinceView.setOnScroll(new WheelViewOnScroll() {
            @Override
            public void onScroll(Object data) {
                HashMap<String, String> selected = (HashMap<String, String>) data;
                String provinceId = selected.get("ID");
                updateCity(provinceId);
            }
        });
        // Loads the initial cities for the province that setCenterItem just centred.
        HashMap<String, String> fixed = (HashMap<String, String>) provinceView.getCenterItem();
        updateCity(fixed.get("ID"));
        // 取消 事件
        view.findViewById(R.id.selectorCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // 确定 事件
        view.findViewById(R.id.selectorSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the names before finishing, while the wheels still hold the chosen items.
                sendMessage();
                activity.finish();
            }
        });
    }

    /**
     * Refills the city wheel for one province and centres the saved city if one matches. cityId
     * starts as the first city's ID and is replaced by the matching city's, so districts load for
     * the centred city; for example, cities A (ID 10) and B (ID 11) with a saved city_name of B
     * give pos 1 and cityId 11.
     */
    protected void updateCity(String provinceId) {
        List<HashMap<String, String>> cities = LoadCities.getCities(getActivity(), provinceId);
        cityView.clearData();
        int pos = 0, index = 0;
        String cityId = "";
        if (cities != null) {
            for (HashMap<String, String> city : cities) {
                // Only the first city sets this default, because later cities find cityId already
                // filled.
                if("".equals(cityId)){
                    cityId = city.get("ID");
                }
                if(selected.has("city_name")){
                    try {
                        if(city.get("CityName").equals(selected.getString("city_name"))){
                            pos = index;
                            cityId = city.get("ID");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cityView.addData(city.get("CityName"), city);
                cityView.setTextColor(getResources().getColor(R.color.c_c8000000));
                index ++;
            }
        }
        // notify data changed.
        cityView.notifyDataSetChanged();
        // select the preselected item, or the first one.
        cityView.setCenterItem(pos);
        // The listener is replaced on every refill, so district reloads always follow the current
        // city wheel.
        cityView.setOnScroll(new WheelViewOnScroll() {
            @Override
            public void onScroll(Object data) {
                HashMap<String, String> selected = (HashMap<String, String>) data;
                String cityId = selected.get("ID");
                updateDistrict(cityId);
            }
        });
        // update area view.
        updateDistrict(cityId);
    }

    /**
     * Refills the district wheel for one city, centring the last district whose name matches the
     * saved one and otherwise the first; this step ends the reload chain.
     */
    protected void updateDistrict(String cityId) {
        List<HashMap<String, String>> district = LoadDistricts.getDistricts(getActivity(), cityId);
        areaView.clearData();
        int index = 0, pos = 0;
        if (district != null) {
            for (HashMap<String, String> area : district) {
                if(selected.has("district")){
                    try {
                        if(area.get("DistrictName").equals(selected.getString("district"))){
                            pos = index;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                areaView.addData(area.get("DistrictName"), area);
                areaView.setTextColor(getResources().getColor(R.color.c_c8000000));
                index ++;
            }
        }
        // notify data changed.
        areaView.notifyDataSetChanged();
        // select the preselected item, or the first one.
        areaView.setCenterItem(pos);
    }

    @Override
    public void onAttach(Activity activities) {
        super.onAttach(activities);
        // The host activity must implement FragmentCaLLBack, or this cast throws when the fragment
        // attaches.
        callBack = (FragmentCaLLBack) getActivity();
    }

    /**
     * Collects the centred province and city names, plus the district name when the district wheel
     * returns a centre item, so a city without districts yields a two-element list.
     */
    public void sendMessage() {
        //省
        HashMap<String, String> province = (HashMap<String, String>) provinceView.getCenterItem();
        //市
        HashMap<String, String> city = (HashMap<String, String>) cityView.getCenterItem();
        //区
        HashMap<String, String> district = (HashMap<String, String>) areaView.getCenterItem();
        List<String> address = new ArrayList<>();
        address.add(province.get("ProvinceName"));
        address.add(city.get("CityName"));
        if(district != null) {
            address.add(district.get("DistrictName"));
        }
        callBack.onDestroyCall(address);
    }
}
