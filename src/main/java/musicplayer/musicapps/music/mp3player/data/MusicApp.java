/*
 * Process-wide holder of the app's music database, wrapped in an SqlBrite BriteDatabase whose
 * queries emit on the io scheduler, with song and artist queries over it. init must run before
 * getInstance, which returns null until then, and each init replaces the instance with a new
 * wrapper. Song lists come from MusicDatabase and are filtered in memory. The artist list is a
 * grouped SQL query on musics that emits again when that table is written through this
 * BriteDatabase.
 */
package musicplayer.musicapps.music.mp3player.data;

import android.content.Context;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabaseHelper;

/**
 * The app's music database (musicdb.db) behind a BriteDatabase, and the song and artist lists
 * read from it. The Application builds it in onCreate.
 */
public class MusicApp {
    private static MusicApp instance;

    private final BriteDatabase database;

    private MusicApp(Context context) {
        // Query results are delivered on Schedulers.io(), so subscribers that touch views must
        // observe on the main thread.
        database = new SqlBrite.Builder().build()
                .wrapDatabaseHelper(new MusicDatabaseHelper(context), Schedulers.io());
    }

    public static synchronized void init(Context context) {
        instance = new MusicApp(context);
    }

    public static synchronized MusicApp getInstance() {
        return instance;
    }

    public BriteDatabase getDatabase() {
        return database;
    }

    public Observable<List<Song>> getAllSongs() {
        return MusicDatabase.getInstance().getAllMusics();
    }

    public Observable<List<Song>> getSongsMatching(Predicate<Song> predicate) {
        // The filter runs again on each emission of the full list, so every change to the songs
        // yields a fresh filtered list.
        return getAllSongs().map(songs -> Stream.of(songs).filter(predicate).toList());
    }

    public Observable<List<Song>> querySongs(Predicate<Song> predicate) {
        return getSongsMatching(predicate);
    }

    /**
     * Artists that have songs, with their album and song counts.
     */
    public Observable<List<Artist>> getArtists() {
        // One row per artist_id: albums counts distinct album_id values and songs counts all rows.
        // An artist with 3 tracks on 2 albums gives albums=2, songs=3, and artists with no rows do
        // not appear.
        return QueryMapper.mapToList(database.createQuery("musics", "SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS albums, COUNT(*) AS songs FROM musics GROUP BY artist_id"),
                Artist::fromCursor);
    }
}
