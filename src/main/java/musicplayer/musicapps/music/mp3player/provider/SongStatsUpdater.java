/*
 * Keeps one play count per song id in songplaycount, and each call to update raises it by one.
 * Upgrade keeps existing rows, while downgrade drops the table and recreates it empty.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import musicplayer.musicapps.music.mp3player.data.MusicApp;

/**
 * How often each song was played (songplaycount); the service counts a play each time a song
 * becomes the current one.
 */
public class SongStatsUpdater {
    private static SongStatsUpdater instance;

    public static synchronized SongStatsUpdater getInstance() {
        if (instance == null) {
            instance = new SongStatsUpdater();
        }
        return instance;
    }

    public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS songplaycount (songid LONG NOT NULL PRIMARY KEY,"
                + " playcount INT NOT NULL DEFAULT 0)");
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    public void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS songplaycount");
        createTables(db);
    }

    /**
     * Runs two statements, each through executeAndTrigger, which names the table. The insert adds
     * playcount 0 for a new id and is ignored for a known one, since songid is the primary key.
     * The update then adds one, so song 7 goes from 0 to 1 on its first play and from 1 to 2 on
     * the next. The context parameter is unused.
     */
    public void update(Context context, long songId) {
        MusicApp.getInstance().getDatabase().executeAndTrigger("songplaycount",
                "INSERT OR IGNORE INTO songplaycount (songid) VALUES (?)", songId);
        MusicApp.getInstance().getDatabase().executeAndTrigger("songplaycount",
                "UPDATE songplaycount SET playcount = playcount + 1 WHERE songid = ?", songId);
    }
}
