/*
 * Holds a library artist and its album and song counts, read by column name from a cursor row.
 */
package musicplayer.musicapps.music.mp3player.model;

import android.database.Cursor;

import java.io.Serializable;

public class Artist implements Serializable {
    public long id;
    public String name;
    public int albumCount;
    public int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    /**
     * A row of MusicApp.getArtists: _id, artist, albums, songs.
     */
    public static Artist fromCursor(Cursor cursor) {
        // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
        return new Artist(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                cursor.getInt(cursor.getColumnIndexOrThrow("albums")),
                cursor.getInt(cursor.getColumnIndexOrThrow("songs")));
    }
}
