// Host stand-in: usage analytics. Events and screen views go to the log (tag "Analytics") and
// nowhere else.
package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage events and screen views. logEvent with four arguments does the work; the other spellings
 * the screens use hand on to it.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /**
     * keyEvent marks the events that measure success rates (start against success of a play);
     * they are logged at info level, the others at debug level.
     */
    public static void logEvent(Context context, String category, String action, boolean keyEvent) {
        String line = action == null ? category : category + " / " + action;
        if (keyEvent) {
            Log.i(TAG, line);
        } else {
            Log.d(TAG, line);
        }
    }

    public static void logEvent(Context context, String category, String action) {
        logEvent(context, category, action, false);
    }

    public static void logEvent(Context context, String name) {
        logEvent(context, name, null, false);
    }

    public static void event(Context context, String category, String action) {
        logEvent(context, category, action, false);
    }

    public static void trackEvent(Context context, String category, String action) {
        logEvent(context, category, action, false);
    }

    public static void sendEvent(Context context, String category, String action) {
        logEvent(context, category, action, false);
    }

    public static void logError(Context context, String category, String action) {
        logEvent(context, "Error: " + category, action, true);
    }

    /** A screen view is an event in the "Screen" category. */
    public static void logScreen(Context context, String screenName) {
        logEvent(context, "Screen", screenName, false);
    }

    public static void trackScreen(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public static void logScreenView(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public static void logPageView(Context context, String screenName) {
        logScreen(context, screenName);
    }
}
