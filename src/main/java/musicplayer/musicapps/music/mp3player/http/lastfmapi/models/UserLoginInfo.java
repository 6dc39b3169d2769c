/*
 * Gson model wrapping a LastfmUserSession read from the "session" key.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class UserLoginInfo {
    private static final String SESSION = "session";
    @SerializedName(value = SESSION)
    public LastfmUserSession mSession;
}
