package musicplayer.musicapps.music.mp3player.utils;

import android.os.Looper;
import android.util.Log;

/**
 * Marks work that must stay off the main thread (saving state, building notifications). A call
 * from the main thread is reported in the log with its stack; the work still runs.
 */
public final class ThreadGuard {

    private static final String TAG = "ThreadGuard";

    private ThreadGuard() {
    }

    public static void checkBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "Called on the main thread", new IllegalStateException("main thread"));
        }
    }
}
