package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The App Theme Engine key of the current theme: "dark_theme" when the "dark_theme" preference
 * is on, else "light_theme" (also when it is unset). getCurrentKey reads it; the other names the
 * screens use hand on to it.
 */
public final class ThemeKeys {

    private static final String LIGHT = "light_theme";
    public static final String DARK = "dark_theme";

    private ThemeKeys() {
    }

    public static String getCurrentKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false) ? DARK : LIGHT;
    }

    public static String getThemeKey(Context context) {
        return getCurrentKey(context);
    }

    public static String current(Context context) {
        return getCurrentKey(context);
    }

    public static String currentKey(Context context) {
        return getCurrentKey(context);
    }

    public static String getKey(Context context) {
        return getCurrentKey(context);
    }

    public static String getAteKey(Context context) {
        return getCurrentKey(context);
    }

    public static String getCurrentTheme(Context context) {
        return getCurrentKey(context);
    }
}
