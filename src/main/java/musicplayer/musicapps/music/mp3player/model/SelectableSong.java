package musicplayer.musicapps.music.mp3player.model;

/**
 * A song in a list where each row can be checked.
 */
public class SelectableSong extends Song {
    public boolean selected;

    public SelectableSong(Song song) {
        super(song.id, song.albumId, song.artistId, song.title, song.artist, song.album,
                song.duration, song.track, song.size, song.path);
        dateAdded = song.dateAdded;
        dateModified = song.dateModified;
        coverUrl = song.coverUrl;
        playOrder = song.playOrder;
    }
}
