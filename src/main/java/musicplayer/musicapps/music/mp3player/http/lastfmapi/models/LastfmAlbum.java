/*
 * Gson model holding an album's artwork list, read from the "image" key.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import java.util.List;

public class LastfmAlbum {
    public List<Artwork> image;
}
