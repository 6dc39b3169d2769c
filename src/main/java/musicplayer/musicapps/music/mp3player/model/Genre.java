/*
 * Holds a genre's id, name and song count.
 */
package musicplayer.musicapps.music.mp3player.model;

import android.database.Cursor;

import java.io.Serializable;

public class Genre implements Serializable {
    public int id;
    public String name;
    public int songCount;

    public Genre(int id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    /**
     * A row of the audio_genres table.
     */
    public static Genre fromCursor(Cursor cursor) {
        // A row carries no count, so songCount starts at 0; a missing _id or name column throws.
        return new Genre(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")), 0);
    }
}
