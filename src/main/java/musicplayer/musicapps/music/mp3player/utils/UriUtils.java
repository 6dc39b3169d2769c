package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a Uri: FileUtils.getPath under the name the theme screen uses.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
