package musicplayer.musicapps.music.mp3player.youtube.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

/**
 * The recently played videos (recent_videos: video_id, played_at), kept and read with their
 * details in the videos table.
 */
public class RecentVideoStore {
    static final RecentVideoStore INSTANCE = new RecentVideoStore();

    private RecentVideoStore() {
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_videos (video_id TEXT PRIMARY KEY, played_at INTEGER)");
    }

    /**
     * Newest first; a limit below 1 gives them all.
     */
    public List<Tracker> getRecentTrackers(int limit) {
        List<Tracker> trackers = new ArrayList<>();
        Cursor cursor = YoutubeDbHelper.getInstance().getDatabase().query("SELECT recent_videos.video_id, title,"
                + " artist, duration FROM recent_videos LEFT JOIN videos ON videos.video_id = recent_videos.video_id"
                + " ORDER BY played_at DESC, recent_videos.rowid DESC LIMIT ?", String.valueOf(limit < 1 ? -1 : limit));
        try {
            while (cursor.moveToNext()) {
                Tracker tracker = new Tracker(cursor.getString(1), cursor.getString(2), cursor.getString(0));
                tracker.setDuration(cursor.getInt(3));
                trackers.add(tracker);
            }
        } finally {
            cursor.close();
        }
        return trackers;
    }

    public List<Tracker> getRecentTracks(int limit) {
        return getRecentTrackers(limit);
    }

    /**
     * Marks the video played now and keeps its details in the videos table.
     */
    public void addRecentTracker(Tracker tracker) {
        VideoTable.getInstance().insert(tracker);
        ContentValues values = new ContentValues(2);
        values.put("video_id", tracker.getId());
        values.put("played_at", System.currentTimeMillis());
        YoutubeDbHelper.getInstance().getDatabase().insert("recent_videos", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The number of recently played videos; emits again when one is played.
     */
    public Observable<Integer> getRecentCount() {
        return YoutubeDbHelper.getInstance().getDatabase()
                .createQuery("recent_videos", "SELECT COUNT(*) FROM recent_videos")
                .mapToOne(cursor -> cursor.getInt(0));
    }
}
