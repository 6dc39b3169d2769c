/*
 * Creates the recenthistory table, which holds one row per song id with its play time. A lazily
 * created single instance creates the table, creates it on upgrade if it is missing, and drops and
 * recreates it empty on downgrade.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * The recently played songs (recenthistory): one row per song with the time it last started.
 * RecentPlayStore writes it.
 */
public class RecentHistoryTable {
    private static RecentHistoryTable instance;

    public static synchronized RecentHistoryTable getInstance() {
        if (instance == null) {
            instance = new RecentHistoryTable();
        }
        return instance;
    }

    public void createTables(SQLiteDatabase db) {
        // ON CONFLICT REPLACE makes inserting a song id that is already present replace its row,
        // so its timeplayed is refreshed instead of adding a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS recenthistory (songid LONG NOT NULL UNIQUE ON CONFLICT REPLACE,"
                + " timeplayed LONG NOT NULL)");
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the statement uses IF NOT EXISTS, an upgrade keeps existing rows.
        createTables(db);
    }

    public void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS recenthistory");
        createTables(db);
    }
}
