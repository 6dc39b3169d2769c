/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.data, no registry serves it):
 * ServerData, what the ad-config server sent for the app. It reads the config's "extends_data"
 * object, as DownloadService stored it: "server_type" (an int), and per placement name the
 * waterfall order as a JSON array of codes, e.g. {"AD_HOME_BANNER": ["vk", "a-n-h"]}.
 */
package com.obrobex.baseadlib.data;

import android.content.Context;

import com.obrobex.baseadlib.prefs.ConfigPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerData {

    public static int getServerType(Context context) {
        return extendsData(context).optInt("server_type", 0);
    }

    public static String getBannerOrder(Context context, String placementName) {
        return getOrder(context, placementName);
    }

    public static String getNativeOrder(Context context, String placementName) {
        return getOrder(context, placementName);
    }

    public static String getInterstitialOrder(Context context, String placementName) {
        return getOrder(context, placementName);
    }

    public static String getRewardOrder(Context context, String placementName) {
        return getOrder(context, placementName);
    }

    /** The stored order of a placement, or null when the server sent none. */
    private static String getOrder(Context context, String placementName) {
        JSONArray order = extendsData(context).optJSONArray(placementName);
        return order == null ? null : order.toString();
    }

    private static JSONObject extendsData(Context context) {
        try {
            return new JSONObject(ConfigPrefs.getPreferences(context).getString(ConfigPrefs.EXTENDS_DATA, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
