package rtsf.root.com.rtmaster.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cities of one province of the bundled region list (see LoadProvinces).
 */
public class LoadCities {

    /**
     * Rows {ID, CityName} in file order; null when the province is unknown.
     */
    public static List<HashMap<String, String>> getCities(Context context, String provinceId) {
        // The whole asset is read and parsed on every call.
        JSONArray cities = LoadProvinces.childrenOf(LoadProvinces.readRegions(context), provinceId, "cities");
        // Null also when the file cannot be read or the province has no "cities" array.
        if (cities == null) {
            return null;
        }
        List<HashMap<String, String>> result = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            // Each entry must be a JSON object.
            JSONObject city = cities.optJSONObject(i);
            HashMap<String, String> row = new HashMap<>();
            // optString gives "" for a missing field.
            row.put("ID", city.optString("ID"));
            row.put("CityName", city.optString("CityName"));
            result.add(row);
        }
        return result;
    }
}
