package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The Application sets it in
 * onCreate.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    private Context context;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return getInstance();
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
