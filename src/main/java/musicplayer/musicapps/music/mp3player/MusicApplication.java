package musicplayer.musicapps.music.mp3player;

import android.app.Application;

import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.utils.ActivityLifecycleHelper;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;

/**
 * Sets up what the rest of the app takes for granted: the application context holder, the music
 * database, the online section's database, the activity foreground tracking and the player state
 * that the screens follow.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        MusicApp.init(this);
        YoutubeDbHelper.init(this);
        ActivityLifecycleHelper.getInstance().register(this);
        PlayerEvents.registerReceivers();
    }
}
