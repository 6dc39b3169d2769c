// Stand-in for uCrop's FileUtils (com.yalantis:ucrop 2.2.x): not the library. getPath gives the
// file path behind a file:// Uri or a content:// Uri that carries the MediaStore "_data" column.
package com.yalantis.ucrop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils {

    private FileUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException e) {
            // A provider without the "_data" column: the Uri has no file path.
        }
        return null;
    }
}
