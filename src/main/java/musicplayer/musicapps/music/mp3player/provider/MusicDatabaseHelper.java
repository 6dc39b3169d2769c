/*
 * Opens the app's SQLite database and hands schema work to each table's helper. Creation builds
 * every table, and upgrades run each helper's step plus extra creation for databases below
 * versions 5 and 6. Downgrades pass old and new versions on to each helper's own downgrade step. A
 * single instance is shared per process through getInstance.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "musicdb.db";
	private static final int DATABASE_VERSION = 6;
	private final String logTag = "MusicDB";
	private static MusicDatabaseHelper instance;

	/**
	 * Both the method lock and the class lock guard the first creation. The application context is
	 * stored so the shared helper does not hold on to whichever component first asked for it.
	 */
	public static final synchronized MusicDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (MusicDatabaseHelper.class) {
				if (instance == null) {
					instance = new MusicDatabaseHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public MusicDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database gets every schema's tables, including IncludeExcludeTable and MusicDatabase,
		// which onUpgrade adds only for older versions.
		PlaybackTables.getInstance().createTables(db);
		RecentHistoryTable.getInstance().createTables(db);
		SongStatsUpdater.getInstance().createTables(db);
		SearchHistoryTable.getInstance().createTables(db);
		IncludeExcludeTable.getInstance().createTables(db);
		MusicDatabase.getInstance().createTables(db);
		PlaylistStore.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PlaybackTables.getInstance().upgrade(db, oldVersion, newVersion);
		RecentHistoryTable.getInstance().upgrade(db, oldVersion, newVersion);
		SongStatsUpdater.getInstance().upgrade(db, oldVersion, newVersion);
		SearchHistoryTable.getInstance().upgrade(db, oldVersion, newVersion);
        // Databases below version 5 get IncludeExcludeTable's tables created before its upgrade step runs
        // on them.
        if (oldVersion<5)
            IncludeExcludeTable.getInstance().createTables(db);
		IncludeExcludeTable.getInstance().upgrade(db, oldVersion, newVersion);

        // Likewise, MusicDatabase's tables are created for databases below version 6, so they
        // exist before its onUpgrade runs on them.
        if (oldVersion<6)
            MusicDatabase.getInstance().createTables(db);
		MusicDatabase.getInstance().onUpgrade(db, oldVersion, newVersion);
		// Runs on every upgrade whatever oldVersion is, unlike the guarded creation calls above.
		PlaylistStore.createTables(db);

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Visits the same helpers in the same order as onUpgrade, but has no PlaylistStore step.
		PlaybackTables.getInstance().downgrade(db, oldVersion, newVersion);
		RecentHistoryTable.getInstance().downgrade(db, oldVersion, newVersion);
		SongStatsUpdater.getInstance().downgrade(db, oldVersion, newVersion);
		SearchHistoryTable.getInstance().downgrade(db, oldVersion, newVersion);
		IncludeExcludeTable.getInstance().downgrade(db, oldVersion, newVersion);
		MusicDatabase.getInstance().onDowngrade(db, oldVersion, newVersion);
	}
}
