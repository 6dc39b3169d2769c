package musicplayer.musicapps.music.mp3player.model;

import android.database.Cursor;

import java.io.Serializable;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.glide.ArtSource;
import musicplayer.musicapps.music.mp3player.glide.ArtStreams;

/**
 * An album of the library. albumArt is the MediaStore art path kept in the album_art table.
 */
public class Album implements Serializable, ArtSource {
    public long id;
    public String album;
    public String artist;
    public long artistId;
    public int songCount;
    public int year;
    public String albumArt;

    public Album(long id, String album, String artist, long artistId, int songCount, int year) {
        this.id = id;
        this.album = album;
        this.artist = artist;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }

    /**
     * A row with an _id and any of the album, artist and album_art columns; those absent stay null.
     */
    public static Album fromCursor(Cursor cursor) {
        Album album = new Album(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                getString(cursor, "album"), getString(cursor, "artist"), 0, 0, 0);
        album.albumArt = getString(cursor, "album_art");
        return album;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    // ---- art for the image loader: the album's (modified) art; an album has no tags of its own

    @Override
    public InputStream getTagArt() {
        return null;
    }

    @Override
    public InputStream getAlbumArt() {
        return ArtStreams.loadArt(this);
    }

    @Override
    public String getKey() {
        return "album_" + id;
    }
}
