package musicplayer.musicapps.music.mp3player.models;

import musicplayer.musicapps.music.mp3player.model.Playlist;

/**
 * A playlist known by id, name and size only.
 */
public class PlaylistInfo extends Playlist {

    public PlaylistInfo(long id, String name, int count) {
        super(id, name, count);
    }
}
