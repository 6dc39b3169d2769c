package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;

/**
 * What playback does when the audio output goes away (headset unplugged, output becoming
 * noisy). The choice is the user's "toggle_headphone_pause" setting in AppPreferences, on by
 * default. isPauseOnHeadsetUnplug reads it; shouldPauseOnDisconnect is its other spelling.
 */
public final class ConnectionHelper {

    private static volatile ConnectionHelper instance;

    private final Context context;

    private ConnectionHelper(Context context) {
        this.context = context;
    }

    /** Holds the application context only. */
    public static ConnectionHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ConnectionHelper.class) {
                if (instance == null) {
                    instance = new ConnectionHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean isPauseOnHeadsetUnplug() {
        return AppPreferences.getInstance(context).isHeadphonePauseEnabled();
    }

    public boolean shouldPauseOnDisconnect() {
        return isPauseOnHeadsetUnplug();
    }
}
