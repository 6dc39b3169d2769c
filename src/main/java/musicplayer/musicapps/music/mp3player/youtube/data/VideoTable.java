/*
 * Stores YouTube track metadata in a SQLite table keyed by video id and reads it back by a list of
 * ids. createTable defines the videos table. insert and insertAll write rows with
 * replace-on-conflict, so writing an existing id overwrites its title, artist and duration, and
 * queryByIds builds a single IN query. insert, insertAll and queryByIds go through the
 * BriteDatabase client from ChartRepository. The list-taking insert, insertVideos, getVideos,
 * getTrackersByIds and getTracksByIds only forward to insertAll or queryByIds.
 */
package musicplayer.musicapps.music.mp3player.youtube.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqlbrite2.BriteDatabase;

import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

public class VideoTable {

    private VideoTable() {
    }

    protected static VideoTable getInstance() {
        return InstanceHolder.instance;
    }

    public void createTable(SQLiteDatabase db) {
        // video_id is the primary key, so there is one row per video; IF NOT EXISTS lets this run
        // again on an existing database without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "videos" + " (" +
                "video_id" + " TEXT PRIMARY KEY, " +
                "title" + " TEXT, " +
                "artist" + " TEXT," +
                "duration" + " INTEGER" +
                "); ");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true when the client reports a row id above zero, since SQLite's insert gives -1 on
     * failure. With CONFLICT_REPLACE, an existing row for the same video_id is replaced rather
     * than rejected.
     */
    public boolean insert(Tracker tracker) {
        BriteDatabase client = ChartRepository.getInstance().getClient();
        ContentValues values = new ContentValues();
        values.put("video_id", tracker.getId());
        values.put("title", tracker.getTitle());
        values.put("artist", tracker.getArtist());
        values.put("duration", tracker.getDuration());

        return client.insert("videos", values,
                SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

    /**
     * All rows are written inside one transaction handle. success is set only after the loop and
     * transaction.markSuccessful() both finish without throwing. Any throwable is swallowed, so
     * callers see only false. An empty list still reaches markSuccessful() and can return true.
     */
    public boolean insertAll(List<Tracker> trackerList) {
        BriteDatabase client = ChartRepository.getInstance().getClient();
        boolean success = false;

        BriteDatabase.Transaction transaction = client.newTransaction();
        try {
            for (Tracker tracker : trackerList) {
                ContentValues values = new ContentValues();
                values.put("video_id", tracker.getId());
                values.put("title", tracker.getTitle());
                values.put("artist", tracker.getArtist());
                values.put("duration", tracker.getDuration());
                // Each row's own insert result is ignored; only a thrown exception stops the loop
                // and skips markSuccessful.
                client.insert("videos", values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
            success = true;
        } catch (Throwable e) {
            // a failed insert leaves success false
        } finally {
            transaction.end();
        }

        return success;
    }

    public List<Tracker> queryByIds(List<String> ids) {
        List<Tracker> trackers = new ArrayList<>();
        // A null or empty list returns a new empty list without touching the database, which also
        // avoids building an empty IN ().
        if (ids == null || ids.isEmpty()) {
            return trackers;
        }
        BriteDatabase client = ChartRepository.getInstance().getClient();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * ");
        sql.append(" FROM ");
        sql.append("videos");
        sql.append(" WHERE ");
        sql.append("video_id");
        sql.append(" IN ");
        sql.append("(");
        // For ids a and b, the loop appends 'a','b', and deleteCharAt drops that last comma before
        // the closing parenthesis, giving IN ('a','b').
        if (ids.size() > 1) {
            for (String id : ids) {
                sql.append("'");
                // quotes are doubled so an id cannot end the SQL literal
                sql.append(String.valueOf(id).replace("'", "''"));
                sql.append("'");
                sql.append(",");
            }
            sql.deleteCharAt(sql.length() - 1);
        } else {
            sql.append("'");
            // String.valueOf turns a null id into the text null, so that id is matched as that
            // literal rather than failing.
            sql.append(String.valueOf(ids.get(0)).replace("'", "''"));
            sql.append("'");
        }
        sql.append(")");
        // Rows come back in the order SQLite returns them, not the order of ids, and ids with no
        // stored row are simply absent from the result.
        Cursor cursor = client.query(sql.toString());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Tracker tracker = new Tracker();
                tracker.setId(cursor.getString(cursor.getColumnIndex("video_id")));
                tracker.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                tracker.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                // Columns are found by name, so the mapping does not depend on the column order in
                // the table.
                tracker.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                trackers.add(tracker);
            }
            cursor.close();
        }

        return trackers;
    }

    public boolean insert(List<Tracker> trackerList) {
        return insertAll(trackerList);
    }

    public boolean insertVideos(List<Tracker> trackerList) {
        return insertAll(trackerList);
    }

    public List<Tracker> getVideos(List<String> ids) {
        return queryByIds(ids);
    }

    public List<Tracker> getTrackersByIds(List<String> ids) {
        return queryByIds(ids);
    }

    public List<Tracker> getTracksByIds(List<String> ids) {
        return queryByIds(ids);
    }

    /**
     * The JVM initializes the holder class on first access, so the single instance is created on
     * the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final VideoTable instance = new VideoTable();
    }
}
