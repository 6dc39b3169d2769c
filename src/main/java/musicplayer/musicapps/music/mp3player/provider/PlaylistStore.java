package musicplayer.musicapps.music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqlbrite2.BriteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.models.PlaylistInfo;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

/**
 * The user's playlists in the music database: table playlist (name, type 0 local / 1 online,
 * _order, add_time) and playlist_music, whose _data is a song's file path in a local playlist and
 * a video id in an online one. Each entry is held once per playlist.
 */
public class PlaylistStore {

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 0, _order INTEGER NOT NULL DEFAULT 0,"
                + " add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlist_music (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER NOT NULL, _data TEXT NOT NULL, _order INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (playlist_id, _data) ON CONFLICT IGNORE)");
    }

    private static BriteDatabase db() {
        return MusicApp.getInstance().getDatabase();
    }

    /**
     * Every playlist with its number of entries, in playlist order.
     */
    public static Observable<List<Playlist>> getPlaylists() {
        return db().createQuery(Arrays.asList("playlist", "playlist_music"),
                "SELECT playlist._id AS _id, name, type, playlist._order AS _order,"
                        + " COUNT(playlist_music._id) AS count FROM playlist LEFT JOIN playlist_music"
                        + " ON playlist._id = playlist_music.playlist_id GROUP BY playlist._id"
                        + " ORDER BY playlist._order, playlist._id")
                .mapToList(Playlist::new);
    }

    /**
     * The songs of a local playlist that are in the library, in playlist order. The automatic
     * lists hold the songs added after the last-added cutoff (milliseconds), newest first; the
     * recently played ones, latest first; and the played ones, most played first.
     */
    public static Observable<List<Song>> getPlaylistSongs(Playlist playlist) {
        switch (Playlist.PlaylistType.fromId(playlist.id)) {
            case LastAdded:
                long cutoff = AppPreferences.getInstance(AppContext.getInstance().getContext()).getLastAddedCutoff();
                return songs(Collections.singletonList("musics"),
                        "SELECT * FROM musics WHERE data_added > ? ORDER BY data_added DESC", String.valueOf(cutoff / 1000));
            case RecentlyPlayed:
                return songs(Arrays.asList("recenthistory", "musics"), "SELECT musics.* FROM recenthistory"
                        + " JOIN musics ON musics._id = recenthistory.songid ORDER BY timeplayed DESC");
            case TopTracks:
                return songs(Arrays.asList("songplaycount", "musics"), "SELECT musics.* FROM songplaycount"
                        + " JOIN musics ON musics._id = songplaycount.songid ORDER BY playcount DESC");
            default:
                return songs(Arrays.asList("playlist_music", "musics"),
                        "SELECT musics.* FROM playlist_music JOIN musics ON musics._data = playlist_music._data"
                                + " WHERE playlist_music.playlist_id = ? ORDER BY playlist_music._order",
                        String.valueOf(playlist.id));
        }
    }

    private static Observable<List<Song>> songs(List<String> tables, String sql, String... args) {
        return db().createQuery(tables, sql, args).mapToList(Song::fromCursor);
    }

    /**
     * The video ids of an online playlist as trackers without details, in playlist order.
     */
    public static Observable<List<Tracker>> getPlaylistTrackers(int playlistId) {
        return db().createQuery("playlist_music",
                "SELECT _data FROM playlist_music WHERE playlist_id = ? ORDER BY _order",
                String.valueOf(playlistId))
                .mapToList(cursor -> new Tracker(null, null, cursor.getString(0)));
    }

    public static Observable<List<Tracker>> getPlaylistTracks(int playlistId) {
        return getPlaylistTrackers(playlistId);
    }

    /**
     * The videos of an online playlist in playlist order, each with the details the video store
     * holds for it.
     */
    public static Observable<List<Tracker>> getYoutubePlaylistVideos(int playlistId) {
        return getPlaylistTrackers(playlistId).map(trackers -> {
            List<String> ids = new ArrayList<>();
            for (Tracker tracker : trackers) {
                ids.add(tracker.getId());
            }
            Map<String, Tracker> stored = new HashMap<>();
            for (Tracker video : YoutubeDbHelper.getInstance().getVideoStore().getVideos(ids)) {
                stored.put(video.getId(), video);
            }
            List<Tracker> videos = new ArrayList<>();
            for (Tracker tracker : trackers) {
                videos.add(stored.containsKey(tracker.getId()) ? stored.get(tracker.getId()) : tracker);
            }
            return videos;
        });
    }

    /**
     * -1 when no playlist has this name.
     */
    public static long getPlaylistIdByName(String name) {
        return queryLong("SELECT _id FROM playlist WHERE name = ?", -1, name);
    }

    /**
     * Adds the playlist after the others; returns its id.
     */
    public static long createPlaylist(String name, int type) {
        ContentValues values = new ContentValues(4);
        values.put("name", name);
        values.put("type", type);
        values.put("_order", queryLong("SELECT MAX(_order) FROM playlist", 0) + 1);
        values.put("add_time", System.currentTimeMillis() / 1000);
        return db().insert("playlist", values);
    }

    /**
     * Appends the paths (or video ids) to the playlist; returns how many were not in it yet.
     */
    public static int addToPlaylist(long playlistId, List<String> paths) {
        BriteDatabase db = db();
        long order = queryLong("SELECT MAX(_order) FROM playlist_music WHERE playlist_id = ?", 0,
                String.valueOf(playlistId));
        int added = 0;
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            for (String path : paths) {
                ContentValues values = new ContentValues(3);
                values.put("playlist_id", playlistId);
                values.put("_data", path);
                values.put("_order", ++order);
                if (db.insert("playlist_music", values) != -1) {
                    added++;
                }
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return added;
    }

    public static boolean removeFromPlaylist(String path, long playlistId) {
        return db().delete("playlist_music", "playlist_id = ? AND _data = ?",
                String.valueOf(playlistId), path) > 0;
    }

    /**
     * Removes the files from every playlist.
     */
    public static void removeSongsByPaths(Context context, List<String> paths) {
        BriteDatabase db = db();
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            for (String path : paths) {
                db.delete("playlist_music", "_data = ?", path);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    public static void deletePlaylist(Playlist playlist) {
        deletePlaylists(Collections.singletonList(playlist.id));
    }

    public static void deletePlaylists(List<Long> playlistIds) {
        BriteDatabase db = db();
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            for (Long id : playlistIds) {
                db.delete("playlist_music", "playlist_id = ?", String.valueOf(id));
                db.delete("playlist", "_id = ?", String.valueOf(id));
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Moves the entry at position from to position to, both in playlist order.
     */
    public static void moveSong(Playlist playlist, int from, int to) {
        BriteDatabase db = db();
        List<Long> ids = new ArrayList<>();
        Cursor cursor = db.query("SELECT _id FROM playlist_music WHERE playlist_id = ? ORDER BY _order",
                String.valueOf(playlist.id));
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        ids.add(to, ids.remove(from));
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            for (int i = 0; i < ids.size(); i++) {
                ContentValues values = new ContentValues(1);
                values.put("_order", i);
                db.update("playlist_music", values, "_id = ?", String.valueOf(ids.get(i)));
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    public static void moveTrack(PlaylistInfo playlist, int from, int to) {
        moveSong(playlist, from, to);
    }

    /**
     * The local favourites playlist, created on first use.
     */
    public static long getFavouritePlaylistId(Context context) {
        return getOrCreate(context.getString(R.string.my_favourite_title), 0);
    }

    /**
     * The online favourites playlist, created on first use.
     */
    public static long getOnlineFavouritesPlaylistId(Context context) {
        return getOrCreate(context.getString(R.string.my_favourite_online_title), 1);
    }

    public static boolean isFavourite(Context context, String videoId) {
        return isInPlaylist(videoId, getOnlineFavouritesPlaylistId(context));
    }

    /**
     * Whether the path (or video id) is in the playlist.
     */
    public static boolean isInPlaylist(String path, long playlistId) {
        return queryLong("SELECT COUNT(*) FROM playlist_music WHERE playlist_id = ? AND _data = ?", 0,
                String.valueOf(playlistId), path) > 0;
    }

    public static void clearFavourites(Context context) {
        db().delete("playlist_music", "playlist_id = ?", String.valueOf(getFavouritePlaylistId(context)));
    }

    private static synchronized long getOrCreate(String name, int type) {
        long id = getPlaylistIdByName(name);
        return id != -1 ? id : createPlaylist(name, type);
    }

    /**
     * The first column of the first row, or fallback when there is none or it is null.
     */
    private static long queryLong(String sql, long fallback, String... args) {
        Cursor cursor = db().query(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : fallback;
        } finally {
            cursor.close();
        }
    }
}
