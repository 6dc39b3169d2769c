package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * The debug log. getInstance(context).log writes a step under the tag "Logger"; the static
 * members report an error of a stream or a callback under the caller's tag. logError does that
 * work, error and log(tag, message, throwable) hand on to it.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private static final class InstanceHolder {
        private static final Logger INSTANCE = new Logger();
    }

    private Logger() {
    }

    /** The context is not kept: the log needs none. */
    public static Logger getInstance(Context context) {
        return InstanceHolder.INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    /** A caught throwable: logged as an error when error is set, else as a warning. */
    public void log(Throwable throwable, boolean error) {
        if (error) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        } else {
            Log.w(TAG, throwable);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void log(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }
}
