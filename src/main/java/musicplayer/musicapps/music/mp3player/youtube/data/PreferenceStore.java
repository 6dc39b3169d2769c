/*
 * Lazily creates one store over the private "youtube_preferences" file and reads or writes string
 * values in it, parsing longs on read.
 */
package musicplayer.musicapps.music.mp3player.youtube.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import musicplayer.musicapps.music.mp3player.utils.AppContext;

/**
 * Small key/value store of the online player (e.g. its total played time), values kept as text.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("youtube_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            // Built from the application context, so the store is not tied to any activity.
            instance = new PreferenceStore(AppContext.getInstance().getContext());
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        // The default is written as text and parsed back; a stored value that is not a decimal
        // long makes parseLong throw NumberFormatException.
        return Long.parseLong(preferences.getString(key, String.valueOf(defaultValue)));
    }

    public void save(Pair<String, String> entry) {
        // apply updates the in-memory values at once and writes the file in the background.
        preferences.edit().putString(entry.first, entry.second).apply();
    }
}
