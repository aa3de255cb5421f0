/*
 * Finds a city by ID across every province of the region file and turns that city's districts into
 * rows; the file is read again on each call.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Districts of one city of the bundled region list (see LoadProvinces).
 */
public class LoadDistricts {

    /**
     * Rows {ID, DistrictName} in file order; null when the city is unknown.
     */
    public static List<HashMap<String, String>> getDistricts(Context context, String cityId) {
        JSONArray provinces = LoadProvinces.readRegions(context);
        if (provinces == null) {
            return null;
        }
        for (int i = 0; i < provinces.length(); i++) {
            // childrenOf returns null both when this province has no such city and when the city
            // lacks a districts array, so the search then moves on to later provinces.
            JSONArray districts = LoadProvinces.childrenOf(provinces.optJSONObject(i).optJSONArray("cities"), cityId, "districts");
            if (districts != null) {
                List<HashMap<String, String>> result = new ArrayList<>();
                for (int j = 0; j < districts.length(); j++) {
                    JSONObject district = districts.optJSONObject(j);
                    HashMap<String, String> row = new HashMap<>();
                    row.put("ID", district.optString("ID"));
                    row.put("DistrictName", district.optString("DistrictName"));
                    result.add(row);
                }
                // The first province holding a match wins.
                return result;
            }
        }
        return null;
    }
}
