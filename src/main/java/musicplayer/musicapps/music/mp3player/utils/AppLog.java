package musicplayer.musicapps.music.mp3player.utils;

import android.util.Log;

/**
 * Breadcrumbs (screens entered, service steps) and caught throwables, written to the log under
 * the tag "AppLog".
 */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
