/*
 * Opens youtube.db through SQLiteOpenHelper and wraps it in a SqlBrite BriteDatabase that the
 * stores in this package share. init must run before getInstance, which returns null until then,
 * and each init call replaces the instance. Table creation and schema changes are handed to the
 * table classes.
 */
package musicplayer.musicapps.music.mp3player.youtube.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;

import io.reactivex.schedulers.Schedulers;

/**
 * The online section's database (youtube.db): the video details (VideoTable) and the recently
 * played videos (RecentVideoStore). The Application builds it in onCreate.
 */
public class YoutubeDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static YoutubeDbHelper instance;

    private final BriteDatabase database;

    private YoutubeDbHelper(Context context) {
        super(context, "youtube.db", null, DATABASE_VERSION);
        // Query observables from this database run on the io scheduler.
        database = new SqlBrite.Builder().build().wrapDatabaseHelper(this, Schedulers.io());
    }

    public static synchronized void init(Context context) {
        instance = new YoutubeDbHelper(context);
    }

    public static synchronized YoutubeDbHelper getInstance() {
        return instance;
    }

    /**
     * Package-private, so only this package's stores use the BriteDatabase directly.
     */
    BriteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created, and makes both tables.
        VideoTable.getInstance().createTable(db);
        RecentVideoStore.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when DATABASE_VERSION is raised above the file's version; only VideoTable is called
        // here and on downgrade.
        VideoTable.getInstance().onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VideoTable.getInstance().onDowngrade(db, oldVersion, newVersion);
    }

    public VideoTable getVideoStore() {
        return VideoTable.getInstance();
    }

    /**
     * Returns the same VideoTable singleton as getVideoStore.
     */
    public VideoTable getTrackerDao() {
        return VideoTable.getInstance();
    }

    public RecentVideoStore getRecentStore() {
        return RecentVideoStore.INSTANCE;
    }

    public PreferenceStore getPreferenceStore() {
        return PreferenceStore.getInstance();
    }
}
