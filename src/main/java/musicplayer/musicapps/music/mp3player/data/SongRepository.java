package musicplayer.musicapps.music.mp3player.data;

import android.content.Context;
import android.database.Cursor;

import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Looks songs up in the app's music database.
 */
public class SongRepository {

    /**
     * The song stored with this file path, or an empty song (id -1) when there is none: a
     * Callable for an Rx chain may not return null.
     */
    public static Song getSongByPath(Context context, String path) {
        Cursor cursor = MusicApp.getInstance().getDatabase().query("SELECT * FROM musics WHERE _data = ?", path);
        try {
            return cursor.moveToFirst() ? Song.fromCursor(cursor) : new Song();
        } finally {
            cursor.close();
        }
    }
}
