/*
 * Gson model pairing an album name and an artist name under the keys "album" and "artist". The
 * constructor stores both exactly as given.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class AlbumQuery {
    private static final String ALBUM_NAME = "album";
    private static final String ARTIST_NAME = "artist";
    @SerializedName(value = ALBUM_NAME)
    public String mAlbum;
    @SerializedName(value = ARTIST_NAME)
    public String mArtist;

    public AlbumQuery(String mAlbum, String mArtist) {
        this.mAlbum = mAlbum;
        this.mArtist = mArtist;
    }
}
