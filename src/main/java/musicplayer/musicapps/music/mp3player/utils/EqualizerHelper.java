package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The equalizer settings that the player applies to its audio session: on or off, and the preset.
 * Preset 0 is the custom setting; preset n (1 and up) is the device's preset n-1, whose names are
 * kept '|'-separated.
 */
public class EqualizerHelper {

    public static final String KEY_ENABLED = "equalizer_enabled";
    public static final String KEY_PRESET = "equalizer_preset";
    public static final String KEY_PRESET_NAMES = "equalizer_preset_names";

    private static EqualizerHelper instance;

    private final SharedPreferences preferences;

    private EqualizerHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized EqualizerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EqualizerHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public int getCurrentPreset() {
        return preferences.getInt(KEY_PRESET, 0);
    }

    public void setCurrentPreset(int preset) {
        preferences.edit().putInt(KEY_PRESET, preset).apply();
    }

    /**
     * Read once from the device's equalizer, then kept. Empty when the device has none.
     */
    public String getPresetNames() {
        String names = preferences.getString(KEY_PRESET_NAMES, null);
        if (names != null) {
            return names;
        }
        StringBuilder builder = new StringBuilder();
        try {
            android.media.audiofx.Equalizer equalizer = new android.media.audiofx.Equalizer(0, 0);
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                if (i > 0) {
                    builder.append('|');
                }
                builder.append(equalizer.getPresetName(i));
            }
            equalizer.release();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            // no audio effects on this device
            return "";
        }
        names = builder.toString();
        preferences.edit().putString(KEY_PRESET_NAMES, names).apply();
        return names;
    }

    public String[] getPresetNameList() {
        String names = getPresetNames();
        return TextUtils.isEmpty(names) ? new String[0] : names.split("\\|");
    }
}
