/*
 * Creates the searchhistory table, which holds a search string and the time it was searched, for a
 * database helper's create, upgrade and downgrade steps. Upgrade keeps existing rows, because IF
 * NOT EXISTS leaves a table that is already there alone. Downgrade drops the table and recreates
 * it empty, so the history is lost.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * The search history (searchhistory): each search string with the time it was searched.
 */
public class SearchHistoryTable {
    private static SearchHistoryTable instance;

    public static synchronized SearchHistoryTable getInstance() {
        if (instance == null) {
            instance = new SearchHistoryTable();
        }
        return instance;
    }

    public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS searchhistory (searchstring TEXT NOT NULL,"
                + " timesearched LONG NOT NULL)");
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    public void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS searchhistory");
        createTables(db);
    }
}
