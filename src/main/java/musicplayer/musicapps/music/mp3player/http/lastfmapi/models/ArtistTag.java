/*
 * Gson model holding a tag's name, read from the "name" key.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistTag {
    private static final String NAME = "name";
    @SerializedName(value = NAME)
    public String mName;
}
