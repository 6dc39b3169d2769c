/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.prefs, no registry serves it):
 * ConfigPrefs, the store of the downloaded ad config (the preferences file "ad_config") and the
 * folder its images are cached in.
 */
package com.obrobex.baseadlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class ConfigPrefs {

    public static final String VERSION = "version";
    public static final String UPDATE_INTERVAL = "update_interval";
    public static final String LAST_CHECK = "last_check";
    public static final String TEXT_AD = "textad";
    public static final String UPDATE = "update";
    public static final String EXIT_AD = "exitad";
    public static final String SELF_ADS = "self_ads";
    public static final String SELF_SPREAD = "self_spread";
    public static final String EXTENDS_DATA = "extends_data";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static String getCachePath(Context context) {
        return new File(context.getCacheDir(), "ad_resources").getPath();
    }

    public static void recordUpdateCheck(Context context) {
        getPreferences(context).edit().putLong(LAST_CHECK, System.currentTimeMillis()).apply();
    }

    public static int getVersion(Context context) {
        return getPreferences(context).getInt(VERSION, 0);
    }

    public static void setVersion(Context context, int version) {
        getPreferences(context).edit().putInt(VERSION, version).apply();
    }

    public static void setUpdateInterval(Context context, int hours) {
        getPreferences(context).edit().putInt(UPDATE_INTERVAL, hours).apply();
    }

    public static void setTextAd(Context context, String value) {
        putString(context, TEXT_AD, value);
    }

    public static void setUpdate(Context context, String value) {
        putString(context, UPDATE, value);
    }

    public static String getExitAd(Context context) {
        return getPreferences(context).getString(EXIT_AD, "");
    }

    public static void setExitAd(Context context, String value) {
        putString(context, EXIT_AD, value);
    }

    public static String getSelfAds(Context context) {
        return getPreferences(context).getString(SELF_ADS, "");
    }

    public static void setSelfAds(Context context, String value) {
        putString(context, SELF_ADS, value);
    }

    public static String getSelfSpread(Context context) {
        return getPreferences(context).getString(SELF_SPREAD, "");
    }

    public static void setSelfSpread(Context context, String value) {
        putString(context, SELF_SPREAD, value);
    }

    public static void setExtendsData(Context context, String value) {
        putString(context, EXTENDS_DATA, value);
    }

    private static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
