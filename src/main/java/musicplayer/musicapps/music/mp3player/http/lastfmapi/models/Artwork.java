/*
 * Gson model for one image entry: a size label from "size" and its URL from the "#text" key.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class Artwork {
    private static final String SIZE = "size";
    private static final String URL = "#text";

    @SerializedName(value = SIZE)
    public String mSize;
    @SerializedName(value = URL)
    public String mUrl;
}
