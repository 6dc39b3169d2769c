package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "artist" object of an artist.getinfo answer; its images are listed under "image".
 */
public class LastfmArtist {
    private static final String IMAGE = "image";
    @SerializedName(value = IMAGE)
    public List<Artwork> mArtwork;
}
