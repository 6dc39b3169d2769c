package musicplayer.musicapps.music.mp3player.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File paths behind URIs, and whether a file is in the MediaStore audio table.
 */
public final class FileUtils {

    private static final String DATA = MediaStore.MediaColumns.DATA;

    private FileUtils() {
    }

    /**
     * The file path of a file:// URI, of a MediaStore or other content:// URI whose provider
     * reports the _data column, and of the documents from external storage, Downloads and media
     * providers. Null when the URI names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        return queryData(context, uri, null, null);
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:Music/a.mp3" is on the primary volume.
            String[] parts = documentId.split(":", 2);
            if ("primary".equalsIgnoreCase(parts[0]) && parts.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            return null;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            if (documentId.startsWith("raw:")) {
                return documentId.substring("raw:".length());
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                return queryData(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // "audio:42" is row 42 of the audio table.
            String[] parts = documentId.split(":", 2);
            Uri contentUri;
            if ("audio".equals(parts[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(parts[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("image".equals(parts[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            return parts.length == 2 ? queryData(context, contentUri, "_id=?", new String[]{parts[1]}) : null;
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A provider without a _data column names no file.
        }
        return null;
    }

    /** True when the MediaStore audio table has a row for this file path. */
    public static boolean isInMediaStore(Context context, String path) {
        return PlatformUtils.mediaStoreUri(context, path) != null;
    }
}
