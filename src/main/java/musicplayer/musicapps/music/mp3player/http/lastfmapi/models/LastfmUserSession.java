package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in Last.fm session and its key. getSession gives the stored session, or null while no
 * user has signed in.
 */
public class LastfmUserSession {
    private static final String PREFS = "lastfm_session";
    private static final String KEY = "key";
    @SerializedName(value = KEY)
    public String mToken;

    public static LastfmUserSession getSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY, null);
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        LastfmUserSession session = new LastfmUserSession();
        session.mToken = token;
        return session;
    }
}
