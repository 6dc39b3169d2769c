package musicplayer.musicapps.music.mp3player;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.base.Supplier;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Rows in Robolectric's media provider, which keeps every kind of row in one "files" table and
 * answers genre and playlist queries from it: a row's name is its genre or playlist name there.
 */
final class MediaStoreRows {

    /**
     * Adds the two columns of the device's MediaStore that the app reads and the fake lacks.
     */
    @SuppressWarnings("unchecked")
    static void addMissingColumns(Context context) throws Exception {
        SQLiteDatabase db;
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("media")) {
            ContentProvider provider = client.getLocalContentProvider();
            Field field = provider.getClass().getDeclaredField("dbSupplier");
            field.setAccessible(true);
            db = ((Supplier<SQLiteDatabase>) field.get(provider)).get();
        }
        db.execSQL("ALTER TABLE files ADD COLUMN album_art TEXT");
        db.execSQL("ALTER TABLE files ADD COLUMN play_order INTEGER");
    }

    /**
     * An audio row whose file exists; returns the file.
     */
    static File audio(Context context, String title, String artist, long albumId, String genre) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, "Album " + albumId);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.ARTIST_ID, 1);
        values.put("name", genre);
        File file = new File(path(context, context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    static String playlist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        return path(context, context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
    }

    private static String path(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
