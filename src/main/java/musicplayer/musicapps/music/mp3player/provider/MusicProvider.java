/*
 * Maps the first path segment of each URI to a table and runs query, insert, delete and update on
 * the app's writable database. For query, insert and delete, the playbackqueue and playbackhistory
 * tables are handed to PlaybackTables; update goes straight to the database for every table. An
 * unknown segment throws IllegalArgumentException.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import musicplayer.musicapps.music.mp3player.data.MusicApp;

/**
 * Serves MusicContract's URIs over the music database: musics, albums (the album_info view, read
 * only), the saved playback queue and history, recent and search history, play counts and the
 * library folders. A "limit" query parameter (MusicContract.withLimit) limits the rows.
 */
public class MusicProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returns true without opening anything; each operation fetches the database when it runs.
        return true;
    }

    private static SQLiteDatabase db() {
        return MusicApp.getInstance().getDatabase().getWritableDatabase();
    }

    /**
     * The table behind the URI's first path segment.
     */
    private static String table(Uri uri) {
        // A URI with no path segments gives an empty segment, which falls to the default case and
        // throws.
        String segment = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        switch (segment) {
            case "musics":
            case "incexc":
            case "songplaycount":
            case "playbackhistory":
            case "playbackqueue":
            case "searchhistory":
            case "recenthistory":
                return segment;
            // The albums segment is served from album_info rather than a table of the same name.
            case "albums":
                return "album_info";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // The limit is read only when the parameter is present. A value of zero or less means no
        // LIMIT clause, while limit=20 passes "20".
        int limit = uri.getQueryParameter("limit") != null ? MusicContract.getLimit(uri) : 0;
        if (table.equals("playbackqueue")) {
            // Projection and limit are not passed on for the queue. For history, selection and
            // sort order are dropped as well.
            return PlaybackTables.getInstance().queryQueue(db(), selection, selectionArgs, sortOrder);
        } else if (table.equals("playbackhistory")) {
            return PlaybackTables.getInstance().queryHistory(db());
        }
        return db().query(table, projection, selection, selectionArgs, null, null, sortOrder,
                limit > 0 ? String.valueOf(limit) : null);
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id;
        if (table.equals("playbackqueue")) {
            id = PlaybackTables.getInstance().insertQueue(db(), values);
        } else if (table.equals("playbackhistory")) {
            id = PlaybackTables.getInstance().insertHistory(db(), values);
        } else {
            id = db().insert(table, null, values);
        }
        // An insert returning -1 gives null. Otherwise the row id is appended, so id 7 becomes the
        // URI followed by /7.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("playbackqueue")) {
            // Queue and history deletes ignore the selection and its arguments.
            return PlaybackTables.getInstance().deleteQueue(db());
        } else if (table.equals("playbackhistory")) {
            return PlaybackTables.getInstance().deleteHistory(db());
        }
        return db().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the other operations, update has no special case for the queue or history tables.
        return db().update(table(uri), values, selection, selectionArgs);
    }
}
