/*
 * Keeps the incexc table, which lists folders holding audio files and marks each one included (0)
 * or excluded (1). One lazily created instance creates the table, keeps it unchanged across
 * upgrades, and drops and recreates it on downgrade. update rebuilds the whole table: it collects
 * the parent folders of MediaStore audio files with a wanted extension, adds the excluded folders,
 * and rewrites every row in one transaction.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.squareup.sqlbrite2.BriteDatabase;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.utils.MimeUtils;

/**
 * The library's folders (incexc): each folder that holds audio files, included (type 0) or
 * excluded (type 1) from the library.
 */
public class IncludeExcludeTable {
    private static IncludeExcludeTable instance;

    /**
     * Synchronized so that two threads asking at the same time share one instance.
     */
    public static synchronized IncludeExcludeTable getInstance() {
        if (instance == null) {
            instance = new IncludeExcludeTable();
        }
        return instance;
    }

    public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS incexc (path TEXT NOT NULL PRIMARY KEY, type INT NOT NULL)");
    }

    /**
     * Does nothing, so the existing rows survive a version upgrade.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every saved folder; the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS incexc");
        createTables(db);
    }

    /**
     * Rebuilds the folder list from the MediaStore's audio files whose extension is one of the
     * given types (MimeUtils.getSupportedTypes); the given folders are marked excluded.
     */
    public void update(Context context, List<String> types, List<String> excludedFolders) {
        // Seeding the set with the excluded folders keeps each of them listed even when no
        // matching audio file lies in it. The set also sorts folders and removes duplicates, so
        // two songs in /music/a give one row.
        TreeSet<String> folders = new TreeSet<>(excludedFolders);
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // A path with no directory part has a null parent and is skipped. For example,
                    // /music/a/x.mp3 with its extension in types adds /music/a.
                    if (types.contains(MimeUtils.getExtension(path)) && new File(path).getParent() != null) {
                        folders.add(new File(path).getParent());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        BriteDatabase db = MusicApp.getInstance().getDatabase();
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            // The delete and the inserts share a transaction. If an insert throws, markSuccessful
            // is never reached and end rolls everything back, leaving the old list in place.
            db.delete("incexc", null);
            for (String folder : folders) {
                ContentValues values = new ContentValues(2);
                values.put("path", folder);
                // A folder is marked excluded only when its string matches an excluded entry
                // exactly.
                values.put("type", excludedFolders.contains(folder) ? 1 : 0);
                db.insert("incexc", values);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }
}
