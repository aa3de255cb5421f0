// Stand-in for the app maker's view library (com.best.six.man.definedview), which no registry
// serves.
package com.best.six.man.definedview.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the header of a MenuActivity page from the app's assets/menus.json, an object keyed by
 * the fragment's class name whose entries hold "title" and "menuCode".
 */
public class LoadMenus {

    private static final String MENUS_FILE = "menus.json";

    /**
     * The entry of the class as a map with "title" and "menuCode" (a number as text), or an
     * empty map when the class has no entry.
     */
    public static HashMap<String, String> getMenu(String fragmentClassName, Context context) {
        HashMap<String, String> menu = new HashMap<String, String>();
        try {
            JSONObject entry = readMenus(context).optJSONObject(fragmentClassName);
            if (entry != null) {
                menu.put("title", entry.getString("title"));
                menu.put("menuCode", String.valueOf(entry.getInt("menuCode")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return menu;
    }

    private static JSONObject readMenus(Context context) throws IOException, JSONException {
        InputStream in = context.getAssets().open(MENUS_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
