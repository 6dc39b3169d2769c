// Stand-in for App Theme Engine's Config (com.afollestad:app-theme-engine, the app's modified fork,
// served by no registry): not the library. Own code: the values of each theme key live in the
// SharedPreferences file "ate_" + key; prefs(context, key) gives that file to whoever stores them
// (the preference names are the KEY_ constants), and the getters read them, with light or dark
// defaults (a key containing "dark") until they are stored.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;

public final class Config {

    /** Selected theme: 0 custom background, 1 to 7 preset backgrounds, else a plain colour. */
    public static final String KEY_THEME = "theme";
    public static final String KEY_CUSTOM_PRIMARY_COLOR = "custom_primary_color";
    /** The colour taken from the custom background's palette. */
    public static final String KEY_SWATCH_COLOR = "swatch_color";
    public static final String KEY_BACKGROUND_PATH = "background_path";
    public static final String KEY_BLUR_RADIUS = "blur_radius";
    public static final String KEY_COVER_ALPHA = "cover_alpha";
    public static final String KEY_TEXT_COLOR_PRIMARY = "text_color_primary";
    public static final String KEY_TEXT_COLOR_SECONDARY = "text_color_secondary";
    public static final String KEY_ICON_COLOR = "icon_color";
    public static final String KEY_MENU_ITEM_COLOR = "menu_item_color";
    public static final String KEY_ACCENT_COLOR = "accent_color";
    public static final String KEY_STATUS_BAR_COLOR = "status_bar_color";
    /** One of the LIGHT_STATUS_BAR_ modes. */
    public static final String KEY_LIGHT_STATUS_BAR_MODE = "light_status_bar_mode";
    static final String KEY_VALUES_VERSION = "values_version";

    public static final int LIGHT_STATUS_BAR_OFF = 0;
    public static final int LIGHT_STATUS_BAR_ON = 1;
    /** Dark status bar icons when the status bar colour is light. */
    public static final int LIGHT_STATUS_BAR_AUTO = 2;

    private Config() {
    }

    public static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_" + (key == null ? "default" : key),
                Context.MODE_PRIVATE);
    }

    private static boolean dark(String key) {
        return key != null && key.contains("dark");
    }

    private static int color(Context context, String key, String name, int light, int dark) {
        return prefs(context, key).getInt(name, dark(key) ? dark : light);
    }

    /** Custom background picture path ("" when none). */
    public static String backgroundPath(Context context, String key) {
        return prefs(context, key).getString(KEY_BACKGROUND_PATH, "");
    }

    /** Blur radius of the custom background. */
    public static int blurRadius(Context context, String key) {
        return prefs(context, key).getInt(KEY_BLUR_RADIUS, 0);
    }

    /** Alpha of the black cover over the custom background. */
    public static int coverAlpha(Context context, String key) {
        return prefs(context, key).getInt(KEY_COVER_ALPHA, 0);
    }

    /** Custom primary colour. */
    public static int customPrimaryColor(Context context, String key) {
        return color(context, key, KEY_CUSTOM_PRIMARY_COLOR, 0xFF3F51B5, 0xFF3F51B5);
    }

    /** Palette swatch colour of the custom background. */
    public static int swatchColor(Context context, String key) {
        return color(context, key, KEY_SWATCH_COLOR, 0xFF424242, 0xFF424242);
    }

    /** Selected theme (see KEY_THEME). */
    public static int theme(Context context, String key) {
        return prefs(context, key).getInt(KEY_THEME, 1);
    }

    /** Accent colour. */
    public static int accentColor(Context context, String key) {
        return color(context, key, KEY_ACCENT_COLOR, 0xFFFF4081, 0xFFFF4081);
    }

    /** Light status bar mode. */
    public static int lightStatusBarMode(Context context, String key) {
        return prefs(context, key).getInt(KEY_LIGHT_STATUS_BAR_MODE, LIGHT_STATUS_BAR_AUTO);
    }

    /** Primary text colour. */
    public static int textColorPrimary(Context context, String key) {
        return color(context, key, KEY_TEXT_COLOR_PRIMARY, 0xDE000000, 0xFFFFFFFF);
    }

    /** Secondary text colour. */
    public static int textColorSecondary(Context context, String key) {
        return color(context, key, KEY_TEXT_COLOR_SECONDARY, 0x8A000000, 0xB3FFFFFF);
    }

    /** Status bar colour. */
    public static int statusBarColor(Context context, String key) {
        return color(context, key, KEY_STATUS_BAR_COLOR, 0xFF303F9F, 0xFF000000);
    }

    /** Icon colour. */
    public static int iconColor(Context context, String key) {
        return color(context, key, KEY_ICON_COLOR, 0x8A000000, 0xB3FFFFFF);
    }

    /** Menu item (toolbar icon) colour. */
    public static int menuItemColor(Context context, String key) {
        return color(context, key, KEY_MENU_ITEM_COLOR, 0x8A000000, 0xB3FFFFFF);
    }

    static int version(Context context, String key) {
        return prefs(context, key).getInt(KEY_VALUES_VERSION, 0);
    }
}
