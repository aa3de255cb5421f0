package rtsf.root.com.rtmaster.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Provinces of the bundled region list (assets/region.json): an array of provinces
 * {ID, ProvinceName, cities: [{ID, CityName, districts: [{ID, DistrictName}]}]}.
 */
public class LoadProvinces {

    /**
     * Rows {ID, ProvinceName} keyed by ID, in file order; null when the file cannot be read.
     */
    public static HashMap<String, HashMap<String, String>> getProvinces(Context context) {
        JSONArray provinces = readRegions(context);
        if (provinces == null) {
            return null;
        }
        // LinkedHashMap keeps file order behind the HashMap type; a repeated ID keeps its first
        // position but holds the last row.
        HashMap<String, HashMap<String, String>> result = new LinkedHashMap<>();
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.optJSONObject(i);
            HashMap<String, String> row = new HashMap<>();
            row.put("ID", province.optString("ID"));
            row.put("ProvinceName", province.optString("ProvinceName"));
            // Keyed by optString, so a missing ID becomes the key "".
            result.put(row.get("ID"), row);
        }
        return result;
    }

    static JSONArray readRegions(Context context) {
        try {
            // A missing asset throws IOException and the method returns null.
            InputStream in = context.getAssets().open("region.json");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole file is buffered in memory before parsing; 4096 is only the chunk
                // size.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The asset must be UTF-8.
                return new JSONArray(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries of list whose ID is id, read from the child array named childKey; null when there
     * is no such entry.
     */
    static JSONArray childrenOf(JSONArray list, String id, String childKey) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // Compared as text: a numeric ID in the file is read through optString, and "1" does
            // not match "01".
            if (entry.optString("ID").equals(id)) {
                // The first match wins; a missing child array gives null, as if the ID were
                // unknown.
                return entry.optJSONArray(childKey);
            }
        }
        return null;
    }
}
